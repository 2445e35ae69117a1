/*
 * Runs the stock regularization screen, which records one line per article. The user supplies an
 * article code by typing it, scanning a barcode or long label, or picking it in the article or
 * catalog activities. The article is loaded into oArticulo, and a ReguDialogFragment collects the
 * line. The line is then inserted or rewritten in ReguLin together with packaging tares and stock
 * updates; lot-tracked articles also get ReguLinTRZ rows built from TmpONE. onCreateView must open
 * the database, build the gestor managers and load General and Agente first, because almost every
 * method reads db, oGeneral, oAgente and those managers. Closing the document checks lot coverage
 * through TmpXma, may detour through a lot screen whose result runs Barajea, and ends with a
 * confirmation that closes the database and the activity.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorReguLIN;
import quaritix.bbdd.GestorReguLinTRZ;
import quaritix.bbdd.GestorTmpONE;
import quaritix.bbdd.GestorTmpXma;
import quaritix.bbdd.GestorTmpXml;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.ReguLin;
import quaritix.beans.TmpByRef;
import quaritix.beans.TmpONE;
import quaritix.beans.TmpXma;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoClave;
import quaritix.uti.DialogoEAN;
import quaritix.uti.ReguDialogFragment;

/**
 * Each dialog this fragment opens gets the fragment as its mListener and reports back through one
 * of the implemented callbacks: the password result, the EAN label result, the line result or the
 * choice among several articles that share a barcode.
 */
public class FrmRegula extends Fragment implements ReguDialogFragment.onSubmitListener,DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener,DialogoBarras.onSubmitListener{
	/**
	 * Host activity, set in onAttach. It is asked to repaint its line list with a type code (88
	 * after an insert, 999 after a rewrite, 111 on a request-3 result) and to move to SRCD after a
	 * rewrite.
	 */
	PintarListener mCallback;
    /**
     * Menu item id of the appended query entry, matched again in onOptionsItemSelected.
     */
    private static final int piImpReca = 1;

    /**
     * Static, so one value is shared by every instance. It is set only from the TipoTRZ argument
     * in newInstance, so a call with null args keeps the value from an earlier call. "0" skips the
     * lot rows and lot stock in NuevaLinea and RegrabaLinea, skips the lot stock update in
     * Barajea, and sends FinDOCU straight to confirmation.
     */
    private static String pcShTipoTRZ;

	/**
	 * Set by the Cancel button or by ArrasTrado. While it is true, the article field's focus-gain
	 * branch skips the TmpONE reset and the keyboard type reset.
	 */
	private boolean plCerrado=false;
	private EditText etArticulo;
	private EditText etPrese;

	private Button btnCatalogo;
	private ImageButton ImgBlupa;
	private TextView tvDescripcion;
	private TextView tvRes;
	private TextView tvTacto;
	
	private Menu myMenu;
	
	private Button btnOK;
	private Button btnCancelar;

	private SQLiteDatabase db;
	private GestorBD myBDAdapter; 

	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorArt gestorART;
	private GestorTmpONE gestorONE;
	private GestorAuditoria gestorAUDI;
	private GestorReguLIN gestorREGULIN;
	private GestorReguLinTRZ gestorREGULinTRZ;
	private GestorAlmacen gestorALMA;
	private GestorAlmacenTRZ gestorALMATRZ;
	private GestorTmpXma gestorTMPXMA;
	private GestorTmpXml gestorTMPXML;
	
	private General oGeneral;
	private Agente oAgente;
	private Articulo oArtEnv;
	private Articulo oArticulo;
	private TmpByRef oByRef;
	private TmpXma oTmpXma;
	
	/**
	 * Kept in fields so the callbacks can dismiss them: the EAN callback dismisses EANDialogo and
	 * setDevolver dismisses BarrDialogo, so each callback relies on its dialog having been created
	 * first.
	 */
	DialogoEAN EANDialogo;
	DialogoBarras BarrDialogo;
	
	/**
	 * Row 1 of TmpONE, read when the line dialog opens and passed to it; Cancelar sets it back to
	 * null.
	 */
	private TmpONE oTmpONE;
	/**
	 * Line being modified, loaded by Modifica and read by DialogoLin when Modificando is "1".
	 */
	private ReguLin oReguLin;
		
	/**
	 * Current article code and presentation. Code paths that pad the presentation produce three
	 * digits, so presentation 5 becomes "005".
	 */
	private String pcCodArt;
	private String pcPrese;
	/**
	 * Sort order "1", "2" or "3" chosen in leeParametros and handed unchanged to the line dialog.
	 */
	private String pcOrden;
	/**
	 * Grouping of the last CODBARR or EAN match, passed to the line dialog with plBarras.
	 */
	private String pcAgruBarras;
	
	/**
	 * Sign of the line before modification. RegrabaLinea compares it with the new sign to decide
	 * whether the old quantity and units are passed as stored or negated.
	 */
	private String pcSignoAntes;
	
	/**
	 * MaxUV preference (default true), passed to every gestorART.leeArt call.
	 */
	private boolean plCalMaxUV;
	/**
	 * catalogo preference read by pulsadoCatalogo; when true, onActivityResult's fallback branch
	 * loads the article stored by the catalog.
	 */
	private boolean plShCatalogo;
	/**
	 * True once the article came from a barcode or EAN label. It is passed to the line dialog and
	 * reset by Cancelar.
	 */
	private boolean plBarras;
	/**
	 * True while an EAN or barcode-choice dialog is open. The article field's focus-loss handler
	 * then stays silent about a failed lookup, because the dialog is still resolving the code.
	 */
	private boolean plTesteandoEAN;
	/**
	 * Answer of the last blocking yes/no dialog (AvisoYN, or DialogoAviso with YN true), read
	 * right after that call returns.
	 */
	private boolean plResul;
	/**
	 * Set by PintaArticulo once an article is shown. The focus-loss handlers skip reloading while
	 * it is true, so leaving a field does not open the line dialog a second time. Focus gain
	 * clears it.
	 */
	private boolean plYaArti;
	/**
	 * Set by TestArticulo when gestorART reports an image for the article; forwarded to the line
	 * dialog.
	 */
	private boolean plHayImg;
	/**
	 * True only when the line dialog was reached through the OK button; forwarded as
	 * plValidadoBoton.
	 */
	private boolean plPulsaOK = false; //Determina si se ha validado el boton OK
	
	/**
	 * Request code used for both FrmConArtVenta and FrmGridViewCata. onActivityResult matches it
	 * only after the branches for codes 3, 4 and 5.
	 */
	private int icodResp = 1;
	
	/**
	 * 1 when the article field last gained focus, 2 for the presentation field. PonerFoco restores
	 * focus from it, and consultaArticulos sends a presentations filter only when it is 2.
	 */
	private int piFoco;
	/**
	 * Quantity and units of the line before modification, set in DialogoLin and zeroed by
	 * Cancelar; RegrabaLinea passes them to ActuAlmacen to undo the old movement.
	 */
	private float pdCanAntes;
	private float pdUndAntes;
	/**
	 * Quantity decimals from General, used to format every quantity written into SQL text.
	 */
	private int piDeciCan;

	/**
	 * Never assigned after its declaration; sent as the Regularizacion extra to FrmAcotaRegula.
	 */
	private int piRegularizacion = 0;
	
	/**
	 * The host must implement PintarListener; any other context stops the attach with a
	 * RuntimeException. The cast only happens after the instanceof test succeeds.
	 */
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			if (context instanceof PintarListener) {
				mCallback =(PintarListener) context;
			} else {
				throw new RuntimeException(context.toString()
						+ " must implement OnFragmentInteractionListener");
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " se debe implementar PintarListener");
		}
	}
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Stores args on the new fragment and copies TipoTRZ into the static pcShTipoTRZ, which later
	 * lot handling reads.
	 */
	public static FrmRegula newInstance(Bundle args, int position)
	{
		FrmRegula fragment = new FrmRegula();
		if (args != null){
			fragment.setArguments(args);
			pcShTipoTRZ = args.getString("TipoTRZ");
		}
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu runs and the query item is added.
		setHasOptionsMenu(true);
	}	
	/**
	 * Behaves like the Cancel button except that plCerrado is left as it is. An empty article
	 * field leads to FinDOCU; otherwise the entry is cleared. Catalog position preferences are
	 * removed afterwards in both cases.
	 */
	public void backButtonWasPressed()
	{
		Cancelar();
		DeleteCataPosi();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) 
	{
		View rootView = inflater.inflate(R.layout.pantalla_regula, container,false);
		Activity activity = getActivity();
		if (null != activity) {
			// Locks the screen to portrait before the fields are wired.
			activity.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
		}
		// Keeps the soft keyboard shown, since entry is mostly typed or scanned into the article
		// field.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		myMenu=null;
		
		etArticulo=(EditText) rootView.findViewById(R.id.etCodigArt);
		etPrese=(EditText) rootView.findViewById(R.id.etPrese);
		
		// The presentation field stays unfocusable until an article with presentations is found,
		// so focus moves past it.
		etPrese.setFocusable(false);
		ImgBlupa=(ImageButton) rootView.findViewById(R.id.btnbuscar);
		
		tvDescripcion=(TextView) rootView.findViewById(R.id.tvDescripcion);
		tvRes=(TextView) rootView.findViewById(R.id.tvRes);
		tvTacto = (TextView) rootView.findViewById(R.id.tvtacto);
		
		btnOK=(Button) rootView.findViewById(R.id.btnOK);
		btnCancelar=(Button) rootView.findViewById(R.id.btnCancelar);
		btnCatalogo=(Button) rootView.findViewById(R.id.btCata);
		
		// The catalog button shows only when FrmStart.lshCatalogo is set.
		if(!FrmStart.lshCatalogo)
			btnCatalogo.setVisibility(View.GONE);
		else
			btnCatalogo.setVisibility(View.VISIBLE);		
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PulsaOK();
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// plCerrado is set before Cancelar, so when Cancelar moves focus back to the
				// article field, the focus-gain branch does not reset TmpONE or the keyboard.
				plCerrado=true;
				Cancelar();
				DeleteCataPosi();
			}
		});
		
		btnCatalogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				consultaCatalogo();
			}
		});
		
		ImgBlupa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				consultaArticulos();
			}
		});
		
		// Listeners are attached before the database opens; they touch the gestor fields only when
		// they fire.
		eventosEDIT();

		// Startup chain in which each step needs the previous one: managers need db, and the agent
		// lookup needs oGeneral.getAge(). Any failure shows a notice and finishes the activity.
		if(AbrirBD()){
			leeParametros();
			CargaGestores();
			if(CargaGenerales()){
				if(CargaAgente()){
					LOADFrmRegula();
					if (LOADReguLineas()){
						getActivity().setTitle("Regularizaciones ");
						Inicio();
					}else
						CerrarActivity("Error al cargar lineas regularizaciones");
				}else
					CerrarActivity("Agente "+oGeneral.getAge()+" no encontrado.");

			}else
				CerrarActivity("ERROR en tabla GENERALES");
		}else
			CerrarActivity("No existe BD");

		// When the second character of the agent's REC string is "1", a password dialog must be
		// passed first. The null check covers startups that failed before the agent loaded.
		if(oAgente != null && oAgente.getREC().substring(1,2).trim().equals("1"))
			DialogoClave();
		return rootView;
	}
	/**
	 * The password dialog cannot be cancelled; its answer arrives in setOnFINSubmitListener.
	 */
	private void DialogoClave()
	{
		DialogoClave recDialog = new DialogoClave();
		recDialog.mListener = this;
		recDialog.ogeneral = oGeneral;
		recDialog.setCancelable(false);
		recDialog.show(getFragmentManager(), "");	
	}
	@Override
	public void setOnFINSubmitListener(boolean ok)
	{
		// A rejected password closes the database and finishes the activity through Salida.
		if (!ok)
			Salida();
	}
	private void Inicio(){
		tvDescripcion.setText("");
		tvRes.setText("");
		tvTacto.setText("");
		etArticulo.requestFocus();
	}
	/**
	 * Outside EAN mode, the seventh character of General's plus string selects a numeric keyboard
	 * ("0") or a text keyboard for the article code. EAN mode always uses text.
	 */
	private void LOADFrmRegula(){
		
		piDeciCan = oGeneral.getDeciCan();
		
		if(!FrmStart.lshEan){
			if(oGeneral.getPlus().substring(6,7).equals("0"))
			{
            	etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
			}else{
				etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
				
			}
		}else{
			etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The title is set again here, because the menu is built after onCreateView has set its
        // own title.
        String conBanner = "Regularización de mercancías";
        getActivity().setTitle(conBanner);
        // Reuses the frm_start menu and appends the regularization query item with id piImpReca.
        getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
        (menu.add(Menu.NONE, piImpReca,Menu.NONE,"Consulta Regularizaciones")).getIntent();
        myMenu=menu;
        TestMENU();
        super.onCreateOptionsMenu(menu, inflater);
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			// The query item opens FrmAcotaRegula with the Regularizacion extra; any other item
			// goes to the default handling.
			switch(item.getItemId()) {
			case piImpReca:
				Intent intRegula = new Intent(getActivity(),
						FrmAcotaRegula.class);
				intRegula.putExtra("Regularizacion", piRegularizacion);
				startActivity(intRegula);
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
	}
	
	/**
	 * Wires the focus and Enter handlers of both fields. All paths end in the same chain (leeArt,
	 * TestArticulo, PintaArticulo, DialogoLin) and differ in how presentations and unknown codes
	 * are handled.
	 */
	public void eventosEDIT()
	{
		etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v,boolean hasFocus){
				// Leaving a non-empty article field while no article is shown triggers a load
				// using the current presentation text.
				if(!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")){
					if(leeArt(etArticulo.getText().toString(),etPrese.getText().toString())){
						// Articles with presentations wait for the presentation field. Others are
						// fixed at "000", and the line dialog opens at once.
						if(TienePrese(etArticulo.getText().toString())){
							etPrese.setFocusableInTouchMode(true);
							etPrese.setFocusable(true);
							etPrese.requestFocus();
						}else{
							etPrese.setFocusable(false);
							etPrese.setText("000");
							pcCodArt = etArticulo.getText().toString();
							pcPrese = etPrese.getText().toString();
							// Marks this line as not validated through the OK button; only PulsaOK
							// sets it true.
							plPulsaOK = false;
							if (TestArticulo()){
								PintaArticulo();
								DialogoLin("","",0);
							}else
								Limpia();
						}
					}else{
						// The lookup failed because no presentation was entered for an article
						// that has them. Instead of reporting an error, the presentation field is
						// enabled and becomes the next focus target.
						if(etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString())){
							etPrese.setFocusableInTouchMode(true);
							etPrese.setFocusable(true);
							etArticulo.setNextFocusDownId(R.id.etPrese);
						}else{
							if(!plTesteandoEAN){
								DialogoAviso("", "Artículo inexistente", "", false);
								Limpia();
							}
						}
					}
				}else{
					// Reached on focus gain, or when there is nothing to load. It records the
					// focus, allows a reload and, for an empty field, clears TmpONE and resets the
					// keyboard type. The 12-key raw type is requested only when the plus character
					// is "0".
					if(!plCerrado){
						piFoco = 1;
						plYaArti = false;
						if(etArticulo.getText().toString().trim().equals("")){
							gestorONE.Acerado();
							if(!FrmStart.lshEan){
								if(oGeneral.getPlus().substring(6,7).equals("0"))
								{
									etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
									etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
								}else{
									etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
								}
							}else{
								etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
								if(oGeneral.getPlus().substring(6,7).equals("0"))
								{
									etArticulo.setRawInputType(Configuration.KEYBOARD_12KEY);
								}
							}
							// Forces the keyboard open again after the input type change.
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					}
				}
			}
		});
        
		etArticulo.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on a non-empty article field runs the same load as focus loss, except that
				// an unknown code is tried as a scan.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && (!etArticulo.getText().toString().trim().equals(""))) {
					if(leeArt(etArticulo.getText().toString(),etPrese.getText().toString())){
						if(TienePrese(etArticulo.getText().toString())){
							etPrese.setFocusableInTouchMode(true);
							etPrese.setFocusable(true);
							etPrese.requestFocus();
						}else{
							etPrese.setFocusable(false);
							etPrese.setText("000");
							pcCodArt = etArticulo.getText().toString();
							pcPrese = etPrese.getText().toString();
							plPulsaOK = false;
							if (TestArticulo()){
								PintaArticulo();
								DialogoLin("","",0);
							}else
								Limpia();
						}
					}else{
						if(etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString()))
						{
							etPrese.setFocusableInTouchMode(true);
							etPrese.setFocusable(true);
							etArticulo.setNextFocusDownId(R.id.etPrese);
						}else{
							// Unknown codes longer than 7 characters are treated as scans:
							// LeidoScan routes them by length to EAN label parsing, barcode lookup
							// or clearing.
							if(etArticulo.getText().toString().trim().length() > 7)
								LeidoScan(etArticulo.getText().toString().trim());
							else{
								DialogoAviso("", "Artículo inexistente", "", false);
								Limpia();
							}	
						}
					}
					// Consumes Enter so the default focus move does not also fire the focus-loss
					// handler.
					return true;
				}
				return false;
			}
		});	
		
		etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v,boolean hasFocus){
				// Posted, so the keyboard request runs after the focus change has been processed.
				etPrese.post(new Runnable(){
				    @Override
				    public void run()
				    {
				        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
				    }
				});
				
				// Leaving the presentation field with an article code typed loads that article and
				// presentation. Failure reports a missing article and clears the entry.
				if(!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")){
					if (leeArt(etArticulo.getText().toString(),etPrese.getText().toString())){
						pcCodArt = etArticulo.getText().toString();
						pcPrese = etPrese.getText().toString();
						if (TestArticulo()){
							PintaArticulo();
							DialogoLin("","",0);
						}else 
							Limpia();
					}else{
						DialogoAviso("", "Artículo inexistente", "", false);
						Limpia();
					}
				}else{
					// Focus gain, or nothing to load: records the presentation field for PonerFoco
					// and allows a later reload.
					piFoco = 2;
					plYaArti = false;
				}
			}
		});
		
		etPrese.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter in the presentation field loads the article with the typed presentation.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && (!etArticulo.getText().toString().trim().equals(""))) {
					if (leeArt(etArticulo.getText().toString(),etPrese.getText().toString())){
						pcCodArt = etArticulo.getText().toString();
						pcPrese = etPrese.getText().toString();
						etPrese.setText(String.format(Locale.getDefault(), "%03d", StringToInteger(pcPrese)));
						if (TestArticulo()){
							PintaArticulo();
							DialogoLin("","",0);
						}else
							Limpia();
					}else{
						DialogoAviso("", "Artículo inexistente", "", false);
						Limpia();
					}
					return true;
				}
				return false;
			}
		});
	}
	/**
	 * Writes pcCodArt and pcPrese back into the fields and records whether the article has an
	 * image. It returns false only if that lookup throws, after showing a toast.
	 */
	public boolean TestArticulo(){
		try{
			plHayImg = false;
			etArticulo.setText(pcCodArt);
			etPrese.setText(pcPrese);
			if(gestorART.TieneIMG(pcCodArt, pcPrese))
				plHayImg = true;
			return true;
		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Shows the description and summary of oArticulo and sets plYaArti, so the focus-loss handlers
	 * do not reload the article.
	 */
	private void PintaArticulo(){
		tvDescripcion.setText(oArticulo.getDes());
		tvRes.setText(oArticulo.getRes());
		tvTacto.setText("");
		plYaArti = true;
	}
	/**
	 * Opens the article query activity; the chosen code and presentation come back in
	 * onActivityResult under request code icodResp.
	 */
	public void consultaArticulos(){
		try{
			String Prese; 
			
			// When the presentation field had focus and the typed article has presentations, that
			// code is sent as the presentations filter; otherwise the filter is empty.
			if(piFoco == 2 && !etArticulo.getText().toString().trim().equals("") && TienePrese(etArticulo.getText().toString()))
				Prese = etArticulo.getText().toString();
			else
				Prese = "";

			Intent intConArt = new Intent(getActivity(), FrmConArtVenta.class);

			intConArt.putExtra("proveedor", ""); 
			intConArt.putExtra("agevar", oAgente.getVAR());
			intConArt.putExtra("tipo", "");
			intConArt.putExtra("decican", oGeneral.getDeciCan());
			intConArt.putExtra("presentaciones", Prese);
			
			startActivityForResult(intConArt, icodResp);					

		}catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}		
	}
	
	/**
	 * Clears the siCata and filtros preferences before opening the catalog grid with CODIGO 1 and
	 * filtro 1, so the grid starts without them.
	 */
	public void consultaCatalogo(){
		try {
			SharedPreferences parametros = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = parametros.edit();
			editor.putBoolean("siCata", false);
			editor.commit();
			
			editor.putBoolean("filtros", false);
			editor.commit();
						
			Intent intConArt=new Intent(getActivity(), FrmGridViewCata.class);
			Bundle unBundle = new Bundle();
			unBundle.putInt("CODIGO",1);
			unBundle.putInt("filtro",1);
			intConArt.putExtras(unBundle);
			startActivityForResult(intConArt,icodResp);
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Dispatches on request and result codes in the order written; the first matching branch wins.
	 * Any case not matched falls to the catalog branch at the end.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The database may have been closed while another activity was shown, so it is reopened
		// before any branch uses db.
		if (!db.isOpen())
		   AbrirBD();
		
		// Request 3 only asks the host to repaint, with type 111.
		if(requestCode==3){
			mCallback.PintamosLinea(111,db);
			
		}else if(resultCode == 2){

		}else if(requestCode == 5 && resultCode == 8){
			
			pcCodArt = data.getExtras().get("codigo").toString();
			
			if (pcCodArt.trim().equals("FIN"))
				FinDOCU();
			else if (pcCodArt.trim().equals("CONTINUA"))
				Limpia();
			
		}else if((requestCode == 4 || requestCode == 5) && resultCode == Activity.RESULT_OK){
			
			pcCodArt = data.getExtras().get("codigo").toString();
			pcPrese = data.getExtras().get("prese").toString();
			
			if (leeArt(pcCodArt,pcPrese)){
				if (TestArticulo()){
					PintaArticulo();
					DialogoLin("","",0);
				}else
					Limpia();
			}else{
				DialogoAviso("", "Artículo inexistente", "", false);
				Limpia();
			}

		}else if(requestCode == icodResp && resultCode == Activity.RESULT_OK){
			
			pcCodArt = data.getExtras().get("codigo").toString();
			pcPrese = data.getExtras().get("prese").toString();
			
            if (leeArt(pcCodArt,pcPrese)){
                if (TestArticulo()){
                   PintaArticulo();
                   DialogoLin("","",0);
                }else
                   Limpia();
            }else{
               DialogoAviso("", "Artículo inexistente", "", false);
               Limpia();
            }
		}else if(requestCode == 666){
			String pcResultado = data.getStringExtra("Resultado");
			if (pcResultado.trim().equals("OK")){
				Barajea();
				if (AcumDifeTRZ(false)){
					DialogoAviso("", "Diferencias en Trazabilidad", "", false);
					Limpia();
				}else
					FinDOCU2();
			}else{
				DialogoAviso("", "Diferencias en Trazabilidad", "Proceso abortado", false);
				gestorTMPXML.GuardaCopiaX(piDeciCan);
				Limpia();
			}
		}else{
			// Fallback for catalog returns: the selection is read from preferences, and the
			// article is loaded only when the catalogo flag is true.
			pulsadoCatalogo();
			if(plShCatalogo){
				if (leeArt(pcCodArt,pcPrese)){
					if (TestArticulo()){
						PintaArticulo();
						DialogoLin("","",0);
					}else
						Limpia();
				}else
					Limpia();
			}
		}
	}
	/**
	 * Reads the catalog's choice from shared preferences. It removes the code and presentation
	 * keys so the same choice is not read again, but leaves the catalogo flag in place.
	 */
	public void pulsadoCatalogo()
	{
		SharedPreferences parametros = getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
		pcCodArt = parametros.getString("codigoArt", "");
		pcPrese = parametros.getString("presentacion", "");
		
		plShCatalogo = parametros.getBoolean("catalogo", true);
		//Borramos preferencias
		SharedPreferences.Editor Peditor = parametros.edit();
		Peditor.remove("codigoArt").remove("presentacion").commit();
	}
	/**
	 * Empties TmpONE, blanks the fields with the presentation back at "000", and returns focus to
	 * the article field. Unlike Cancelar, it leaves plYaArti, plBarras and piFoco as they are.
	 */
	public void Limpia(){
		gestorONE.Acerado();
		etArticulo.setText("");
		etPrese.setText("000");
		tvDescripcion.setText("");
		tvRes.setText("");
	
		getActivity().getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		etArticulo.requestFocus();
	}
	/**
	 * Loads into oArticulo. A not-found lookup sets oArticulo to null and returns false. An
	 * exception shows a toast, returns false and leaves the previous oArticulo.
	 */
	private boolean leeArt(String pcCodi,String pcPres){
		try{
			oArticulo = gestorART.leeArt(pcCodi, pcPres,plCalMaxUV);
			return (oArticulo != null);
		}catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	/**
	 * Reads a packaging article into oArtEnv, leaving oArticulo untouched.
	 */
	private boolean leeArtEnv(String pcCodi,String pcPres){
		try{
			oArtEnv = gestorART.leeArt(pcCodi, pcPres,plCalMaxUV);
			return (oArtEnv != null);
		}catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	/**
	 * Pads the code to 10 characters with MdShared.LPAD before asking gestorART whether it has
	 * presentations.
	 */
	private boolean TienePrese(String codi){
		String pcCodi = MdShared.LPAD(codi, 10);
		return (gestorART.TienePrese(pcCodi));
	}

	/**
	 * Counts rows by stepping through the cursor rather than reading a single value. It returns 0
	 * when there are none, -1 if stepping throws, and closes the cursor either way.
	 */
	public int ExecuteScalar(String pcSQL){
		
		Cursor cur = db.rawQuery(pcSQL, null);
		int piRecCount = 0; 

		try{
			if (cur.moveToFirst()) {
			    do {
			    	piRecCount += 1;
				} while (cur.moveToNext());
			}
				return piRecCount;
		}catch(Exception e){
			return -1;
		}finally{
			cur.close();
		}
		
	}
	/**
	 * Loads the article from both field values and sets plPulsaOK, so the line dialog knows the OK
	 * button validated it. An unknown code longer than 7 characters is tried as a scan.
	 */
	private void PulsaOK(){
		if (leeArt(etArticulo.getText().toString(),etPrese.getText().toString())){
			pcCodArt = etArticulo.getText().toString();
			pcPrese = etPrese.getText().toString();
			plPulsaOK = true;
			if (TestArticulo()){
				PintaArticulo();
				DialogoLin("","",0);
			}else
				Limpia();
		}else{
			if(etArticulo.getText().toString().trim().length() > 7)
				LeidoScan(etArticulo.getText().toString().trim());
			else{
				DialogoAviso("", "Artículo inexistente", "", false);
				Limpia();
			}
		}
	}
	/**
	 * Result of DialogoEAN. "LeeBarras" loads the decoded article, with its presentation padded (7
	 * becomes "007") and its grouping kept. "Maximo" and "Cancelar" clear the entry. The dialog is
	 * dismissed afterwards.
	 */
	public void setOnSubmitListener(String Ok,TmpONE temp,int Decimales)
	{
		plTesteandoEAN = false;
		
		if(Ok.trim().equals("LeeBarras")){
			pcCodArt = temp.getCodArt();
			
			pcPrese = String.format(Locale.getDefault(), "%03d", temp.getPress());
			pcAgruBarras = temp.getAgru();
			plBarras = true;
			if (leeArt(pcCodArt,pcPrese)){
				if (TestArticulo()){
					PintaArticulo();
					DialogoLin("","",0);
				}else
					Limpia();
			}else{
				DialogoAviso("", "Artículo inexistente", "", false);
				Limpia();
			}	
		}else if(Ok.trim().equals("Maximo")){//maximo de unidades
			Limpia();
		} else
			if (Ok.trim().equals("Cancelar"))
				Limpia();
		
		EANDialogo.dismiss();
	}
	/**
	 * Hands the raw label to DialogoEAN with no previous article, presentation 0 and previous lot
	 * "0", together with db, the TmpONE manager and General. plTesteandoEAN stays set until the
	 * callback clears it.
	 */
	private void DialogoEAN(String Leido)
	{
		plTesteandoEAN = true;
		
		EANDialogo = new DialogoEAN();
		EANDialogo.mListener = this;
		EANDialogo.setCancelable(false);
		EANDialogo.pcLeido = Leido;
		EANDialogo.pcYaArticulo = "";
		EANDialogo.piYaPress = 0;
		EANDialogo.db = db;
		EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
		EANDialogo.pcLoteAnt = "0";
		EANDialogo.piDeciCan = oGeneral.getDeciCan();
		EANDialogo.gestorONE = gestorONE;
		EANDialogo.oGeneral = oGeneral;
		EANDialogo.show(getFragmentManager(), "");
	}
	/**
	 * Result of the line dialog. "Grabar" inserts the line (host repaint 88) and "ReGrabar"
	 * rewrites it (999); a failed write shows a notice. Cancelar then runs: with the article field
	 * filled by TestArticulo it clears the entry, but an empty field would start FinDOCU. After a
	 * rewrite the host is asked to move to SRCD; otherwise focus returns to the article field.
	 */
	public void setOnSubmitListener(String Ok,ReguLin linea)
	{
		if (Ok.trim().equals("Grabar"))
		{
			if (NuevaLinea(linea))
			{	
				mCallback.PintamosLinea(88,db);
			}
			else
				Aviso("", "Error grabando linea");			
		}

		if (Ok.trim().equals("ReGrabar"))
		{
			if (RegrabaLinea(linea))
			{	
				mCallback.PintamosLinea(999,db);
			}
			else
				Aviso("", "Error grabando linea");			
		}

		Cancelar();
		
		if(Ok.trim().equals("ReGrabar")){
			mCallback.MoveraSRCD();
		}
		else{
			etArticulo.requestFocus();
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	/**
	 * Prepares and shows the line dialog for oArticulo. Modificando "1" selects edit mode for line
	 * ID, and conAlbTXT "1" marks that line as an SRCD line. An inactive article (situacion 0)
	 * first blocks on a yes/no question, and a NO answer cancels the entry.
	 */
	private void DialogoLin(String conAlbTXT,String Modificando,int ID){
		try{
			boolean lResul=true;
			
			if(oArticulo.getSituacion()==0){
				AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());
				if (!plResul)
					lResul = false;					
				else
					lResul = true;
			}
			
			if(lResul){
				
				 // Totals the existing ReguLin rows for this article and presentation; the code is
				 // bound as a parameter and the presentation is formatted into the text.
				 String sql="SELECT fdReguUnd, fdReguCan, fcReguSigno FROM ReguLin WHERE ReguLin.fcReguArti = ? " +
					 	"AND ReguLin.fiReguPress = "+String.format(Locale.getDefault(), "%d", oArticulo.getPrese())+"";

	             Cursor cUnid = db.rawQuery(sql, new String[]{oArticulo.getCodigo()});
	             float ldUnd = 0;
	             float ldPeso = 0;
	             
	             if (cUnid.moveToFirst()) {
	                 do {
	                     // Sign "E" adds and any other sign subtracts. For example, an E row of 10
	                     // units and an S row of 4 units give pdSumUnd 6.
	                     if(cUnid.getString(2).trim().equals("E")){
	                    	 ldUnd = ldUnd + cUnid.getFloat(0);
	                    	 ldPeso = ldPeso + cUnid.getFloat(1);
	                     }else{
	                    	 ldUnd = ldUnd - cUnid.getFloat(0);
	                    	 ldPeso = ldPeso - cUnid.getFloat(1);
	                     }	                     
	                 } while (cUnid.moveToNext());
	             }	
	             cUnid.close();

				ReguDialogFragment editDenomi = new ReguDialogFragment();
				editDenomi.mListener = this;
				editDenomi.setCancelable(false);
				editDenomi.db = db;
				editDenomi.gestorAUDI = gestorAUDI;
				editDenomi.gestorReguLin = gestorREGULIN;
				editDenomi.gestorALMA = gestorALMA;
				editDenomi.gestorONE = gestorONE;
				editDenomi.pcOrden = pcOrden;
				editDenomi.oArticulo = oArticulo;
				editDenomi.oGeneral = oGeneral;
				
				// The dialog receives row 1 of TmpONE, the first temporary lot row.
				oTmpONE = gestorONE.leeInd(1);
				
				editDenomi.oTmpONE = oTmpONE;
				editDenomi.pcTipoTRZ = pcShTipoTRZ;
				editDenomi.pcAgruDef = oAgente.getAgruDef();
				editDenomi.pcCodArt = oArticulo.getCodigo();
				editDenomi.piPress = oArticulo.getPrese();
				editDenomi.pcDes = tvDescripcion.getText().toString();
				editDenomi.pcResum = tvRes.getText().toString();
				editDenomi.plBarras = plBarras;
				editDenomi.pcAgruBarras = pcAgruBarras;
				editDenomi.piDeciCan = oGeneral.getDeciCan();
				editDenomi.piDeciDto = oGeneral.getDeciDto();
				editDenomi.piDeciPre = oGeneral.getDeciPre();
				editDenomi.piDeciPV = oGeneral.getDeciPV();
				editDenomi.pcGenFun = oGeneral.getFun();
				editDenomi.pcUsuFUN = oAgente.getFUN();
				editDenomi.pcUsuREC = oAgente.getREC();
				editDenomi.pcUsuVAR = oAgente.getVAR();
				editDenomi.pcUsuNomArt = oAgente.getNomArt();
				editDenomi.pcDos = "0";
				editDenomi.pcGenEnvases = oGeneral.getEnvases();
				editDenomi.plHayImg = plHayImg;
				editDenomi.pdSumCan = ldPeso;
				editDenomi.pdSumUnd = ldUnd;
				editDenomi.plValidadoBoton = plPulsaOK;
				
				// Edit mode: fields are refilled from the stored line, and its previous units,
				// quantity and sign are kept, both here for RegrabaLinea's stock reversal and in
				// the dialog.
				if (Modificando.trim().equals("1")){
					editDenomi.pcModi = "1";
					editDenomi.piLinea = ID;									//ID (orden dentro tabla)
					editDenomi.plYaGrabada = true;

					pcCodArt = oReguLin.getcArti();
					pcPrese = String.format(Locale.getDefault(), "%03d", oReguLin.getiPress());
					etArticulo.setText(pcCodArt);
					etPrese.setText(pcPrese);
					
					if(conAlbTXT.trim().equals("1"))
						editDenomi.plSRCDLin = true;
					else
						editDenomi.plSRCDLin = false;
					
					if (oReguLin != null){

						pdCanAntes = oReguLin.getdCantidad();
						pdUndAntes = oReguLin.getdUnidades();
						pcSignoAntes = oReguLin.getcSigno();
						
						editDenomi.oReguLin = oReguLin;
						
						editDenomi.pdUndAntes = oReguLin.getdUnidades();
						editDenomi.pdCanAntes = oReguLin.getdCantidad();
						editDenomi.pcSignoAntes = oReguLin.getcSigno();
					}
					
				}else{
					// New line: there is no stored line number and no previous amounts, so nothing
					// is reversed later.
					editDenomi.pcModi = "0";
					editDenomi.piLinea = 0;					//ID (orden dentro tabla)
					editDenomi.plYaGrabada = false;
					editDenomi.plSRCDLin = false;
					
					editDenomi.pdUndAntes = 0;
					editDenomi.pdCanAntes = 0;
					
				}
				editDenomi.show(getFragmentManager(), "");
			}else
				Cancelar();
			
		}catch (Exception e) {
			// Shown through the blocking AvisoYN; the yes/no answer is not used.
			AvisoYN("ERROR (Enlace dialogo)", e.getMessage(), getActivity());
		}
	}	
	/**
	 * Inserts a new ReguLin row and applies stock. In order it resolves packaging tares, obtains
	 * the next line number and ID, writes an audit record for the first ID, inserts the row, and
	 * updates article stock. For lot-tracked articles it then copies each TmpONE lot into
	 * ReguLinTRZ with its lot stock and empties TmpONE. It returns false on the line limit or on
	 * any exception.
	 */
	private boolean NuevaLinea(ReguLin linea){
		try{
			boolean lgSalir=true;
			
			float nEnvaseAlm = 0;
			float nEnvaseBas = 0;
			float nEnvaseLog = 0;
			float nEnvaseCom = 0;
			float nEnvaseCsm = 0;
			float nEnvasePes = 0;
			String cEnvAlmTav = "0";
			String cEnvBasTav = "0";
			String cEnvLogTav = "0";
			String cEnvComTav = "0";
			String cEnvCsmTav = "0";
			String cEnvPesTav = "0";

			// Packaging is read only when General's envases flag is not "0". Each of the six slots
			// is read only when its code is neither empty nor "-1"; a skipped slot keeps tare 0
			// and tare value "0".
			if (!oGeneral.getEnvases().trim().equals("0")){
				if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")){		//Envase Almacen
					if(leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))){
						if (oArtEnv!=null){
							nEnvaseAlm = oArtEnv.getTara();
							cEnvAlmTav = oArtEnv.getVArTara();	
						}
					}
				}
				if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")){		//Envase Base
					if(leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))){
						if (oArtEnv!=null){
							nEnvaseBas = oArtEnv.getTara();
							cEnvBasTav = oArtEnv.getVArTara();	
						}
					}
				}
				if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")){	//Envase Logistico
					if(leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))){
						if (oArtEnv!=null){
							nEnvaseLog = oArtEnv.getTara();
							cEnvLogTav = oArtEnv.getVArTara();	
						}
					}
				}	
				if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")){				//Envase Combinado
					if(leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))){
						if (oArtEnv!=null){
							nEnvaseCom = oArtEnv.getTara();
							cEnvComTav = oArtEnv.getVArTara();	
						}
					}
				}			
				if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")){				//Envase Consumo
					if(leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))){
						if (oArtEnv!=null){
							nEnvaseCsm = oArtEnv.getTara();
							cEnvCsmTav = oArtEnv.getVArTara();	
						}
					}
				}				
				if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")){					//Envase Pesable
					if(leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))){
						if (oArtEnv!=null){
							nEnvasePes = oArtEnv.getTara();
							cEnvPesTav = oArtEnv.getVArTara();	
						}
					}
				}
			}
			
			linea.setdEnvAlmTar(nEnvaseAlm);
			linea.setdEnvBasTar(nEnvaseBas);
			linea.setdEnvLogTar(nEnvaseLog);
			linea.setdEnvComTar(nEnvaseCom);
			linea.setdEnvCsmTar(nEnvaseCsm);
			linea.setdEnvPesTar(nEnvasePes);	
			
			linea.setcEnvAlmTav(cEnvAlmTav);
			linea.setcEnvBasTav(cEnvBasTav);
			linea.setcEnvLogTav(cEnvLogTav);
			linea.setcEnvComTav(cEnvComTav);
			linea.setcEnvCsmTav(cEnvCsmTav);
			linea.setcEnvPesTav(cEnvPesTav);


			// Line numbers above 999 are refused with a notice; nothing is written, and the method
			// returns false.
			int Lin = gestorREGULIN.LineaNEXT();

			if (Lin > 999){
				Aviso("", "Máximo numero de lineas ya grabadas");
				lgSalir = false;
			}
			
			if (lgSalir){
				int piUltiReg = gestorREGULIN.siguienteID();

				String sql="";
				
				// Only the row that will get ID 1 writes audit record 975, using the concept's
				// columns 1 and 2 from ConceptosMov; when several rows match, the last one wins.
				if(piUltiReg==1){
					 sql = "SELECT * FROM ConceptosMov WHERE fiCovConcepto = "+linea.getiConcepto()+"";
		             Cursor c1 = db.rawQuery(sql, null);
		             String pcDescri= "";
		             String pcConce = "";
		             
		             if (c1.moveToFirst()) {
		                 do {
		                	 pcDescri = c1.getString(1);
		                	 pcConce = c1.getString(2); 
		                 } while (c1.moveToNext());
		             }	
		             c1.close();
		             
					 gestorAUDI.Graba(975, "", 0, 0, 0, "", "", 0, 0, 0, oAgente.getCodigo(), 0, "("+pcConce+") "+pcDescri.trim()+" "+linea.getdCantidad());

				}
				
				// Numeric values are formatted into the text in the column order of the INSERT
				// below. The 18 ? placeholders take the string fields of the array in the same
				// order, ending with today's date.
				sql = ""+String.format(Locale.getDefault(), "%d",piUltiReg)+","+
								 ""+String.format(Locale.getDefault(), "%d",0)+","+
								 ""+String.format(Locale.getDefault(), "%03d",Lin)+","+
								 "?,"+
								 ""+linea.getiPress()+","+
								 "?,"+
								 ""+MdShared.FloatToString(linea.getdUndCan(), 0)+","+
								 ""+MdShared.FloatToString(linea.getdUndTol(), 4)+","+
								 ""+String.format(Locale.getDefault(), "%d",linea.getiMedida())+","+
								 ""+MdShared.FloatToString(linea.getdTamU(), 6)+","+
								 ""+MdShared.FloatToString(linea.getdTamC(), 6)+","+
								 ""+MdShared.FloatToString(linea.getdMulti(), 2)+","+
								 ""+MdShared.FloatToString(linea.getdUCom(), 0)+","+
								 ""+MdShared.FloatToString(linea.getdULog(), 0)+","+
								 ""+MdShared.FloatToString(linea.getdULoB(), 0)+","+
								 ""+MdShared.FloatToString(linea.getdCalB(), 0)+","+
								 ""+MdShared.FloatToString(linea.getdUAlm(), 2)+","+
								 ""+MdShared.FloatToString(linea.getdUnidades(), 0)+","+
								 ""+MdShared.FloatToString(linea.getdCANAlm(), 2)+","+
								 ""+MdShared.FloatToString(linea.getdCANBas(), 2)+","+
								 ""+MdShared.FloatToString(linea.getdCANLog(), 2)+","+
								 ""+MdShared.FloatToString(linea.getdCANCom(), 2)+","+
								 ""+MdShared.FloatToString(linea.getdCANCsm(), 2)+","+
								 ""+MdShared.FloatToString(linea.getdCantidad(), piDeciCan)+","+
								 ""+MdShared.FloatToString(linea.getdTara(), piDeciCan)+","+
								 
								 //Envases
								 "?,"+	 
								 //AlMACEN
								 "?,"+
								 ""+String.format(Locale.getDefault(), "%d",linea.getiEnvAlmPrs())+","+
								 ""+MdShared.FloatToString(linea.getdEnvAlmTar(), 2)+","+
								 "?,"+
								 ""+MdShared.FloatToString(linea.getdEnvAlmCan(), piDeciCan)+","+
								 //BASE
								 "?,"+
								 ""+String.format(Locale.getDefault(), "%d",linea.getiEnvBasPrs())+","+
								 ""+MdShared.FloatToString(linea.getdEnvBasTar(), 2)+","+
								 "?,"+
								 ""+MdShared.FloatToString(linea.getdEnvBasCan(), piDeciCan)+","+
								 //LOGISTICO
								 "?,"+
								 ""+String.format(Locale.getDefault(), "%d",linea.getiEnvLogPrs())+","+
								 ""+MdShared.FloatToString(linea.getdEnvLogTar(), 2)+","+
								 "?,"+
								 ""+MdShared.FloatToString(linea.getdEnvLogCan(), piDeciCan)+","+
								 //COMBINADO
								 "?,"+
								 ""+String.format(Locale.getDefault(), "%d",linea.getiEnvComPrs())+","+
								 ""+MdShared.FloatToString(linea.getdEnvComTar(), 2)+","+
								 "?,"+
								 ""+MdShared.FloatToString(linea.getdEnvComCan(), piDeciCan)+","+
								 //CONSUMO
								 "?,"+
								 ""+String.format(Locale.getDefault(), "%d",linea.getiEnvCsmPrs())+","+
								 ""+MdShared.FloatToString(linea.getdEnvCsmTar(), 2)+","+
								 "?,"+
								 ""+MdShared.FloatToString(linea.getdEnvCsmCan(), piDeciCan)+","+
								 //PESABLE
								 "?,"+
								 ""+String.format(Locale.getDefault(), "%d",linea.getiEnvPesPrs())+","+
								 ""+MdShared.FloatToString(linea.getdEnvPesTar(), 2)+","+
								 "?,"+
								 ""+MdShared.FloatToString(linea.getdEnvPesCan(), piDeciCan)+","+
								
								 "?,"+
								 ""+String.format(Locale.getDefault(), "%d",linea.getiConcepto())+","+
								 "?,"+
								 "?)";
				
				String sqlQuery="INSERT INTO ReguLin(fiRegu_Ind, fiReguNum, fiReguLin, fcReguArti, fiReguPress, fcReguSiUnd, fdReguUndCan, fdReguUndTol, fiReguMedi, fdReguTamU, fdReguTamC, fdReguMulti, fdReguUCom, " +
						"fdReguULog, fdReguULoB, fdReguCalB, fdReguUAlm, fdReguUnd, fdReguCANAlm, fdReguCANBas,\tfdReguCANLog, fdReguCANCom, fdReguCANCsm, fdReguCan, fdReguTara, " +
						"fcReguSiEnv, fcReguEnvAlmCod, fiReguEnvAlmPrs, fdReguEnvAlmTar, fcReguEnvAlmTaV, fdReguEnvAlmCan, " +
						"fcReguEnvBasCod, fiReguEnvBasPrs, fdReguEnvBasTar, fcReguEnvBasTaV, fdReguEnvBasCan, fcReguEnvLogCod, fiReguEnvLogPrs, fdReguEnvLogTar, fcReguEnvLogTaV, fdReguEnvLogCan, " +
						"fcReguEnvComCod, fiReguEnvComPrs, fdReguEnvComTar, fcReguEnvComTaV, fdReguEnvComCan, fcReguEnvCsmCod, fiReguEnvCsmPrs, fdReguEnvCsmTar, fcReguEnvCsmTaV, fdReguEnvCsmCan, " +
						"fcReguEnvPesCod, fiReguEnvPesPrs, fdReguEnvPesTar, fcReguEnvPesTaV, fdReguEnvPesCan, " +
						"fcReguTipArt, fiReguConcepto, fcReguSigno, fcReguFecha ) VALUES ("+sql;
				db.execSQL(sqlQuery, new Object[]{linea.getcArti(), linea.getcSiUnid(), linea.getcSiEnv(),
						linea.getcEnvAlmCod(), linea.getcEnvAlmTav(), linea.getcEnvBasCod(), linea.getcEnvBasTav(),
						linea.getcEnvLogCod(), linea.getcEnvLogTav(), linea.getcEnvComCod(), linea.getcEnvComTav(),
						linea.getcEnvCsmCod(), linea.getcEnvCsmTav(), linea.getcEnvPesCod(), linea.getcEnvPesTav(),
						linea.getcTipoArt(), linea.getcSigno(), getFechaActual()});
				
				// Sign "E" passes quantity and units to ActuAlmacen as they are; any other sign
				// passes them negated, so 5 units out become -5.
				if(linea.getcSigno().trim().equals("E"))
					gestorALMA.ActuAlmacen(linea.getcArti(), linea.getiPress(), "0", 0, 0, "R", linea.getdCantidad(), linea.getdUnidades(), "V", "R", piDeciCan);
				else
					gestorALMA.ActuAlmacen(linea.getcArti(), linea.getiPress(), "0", 0, 0, "R", 0-linea.getdCantidad(), 0-linea.getdUnidades(), "V", "R", piDeciCan);
				
				// Lot rows are written only for articles flagged as traced when lot handling is
				// enabled.
				if (oArticulo.getTrz().trim().equals("1") && !pcShTipoTRZ.trim().equals("0")){
					
					sql="SELECT * FROM TmpONE ORDER BY fiONE_ind";
					Cursor c = db.rawQuery(sql, null);

					
					if (c.moveToFirst()) {
					    do {
					    	// Each lot gets the next sub-number under this line, as given by
					    	// gestorREGULinTRZ.
					    	int piIndi = gestorREGULinTRZ.LineaNEXT(Lin);
					    	
					    	// From each TmpONE row, column 12 becomes the units and column 11 the
					    	// quantity. Column 4, padded to 20 characters, becomes the lot, and
					    	// columns 5 to 8 become the four date fields.
					    	String sqlValor = 
					    			""+String.format(Locale.getDefault(), "%d",0)+","+
					    			""+String.format(Locale.getDefault(), "%d",Lin)+","+
					    			""+String.format(Locale.getDefault(), "%d",piIndi)+","+
					    			""+MdShared.FloatToString(c.getInt(12), 0)+","+
					    			""+MdShared.FloatToString(0, 4)+","+
					    			""+MdShared.FloatToString(c.getFloat(11), piDeciCan)+","+
					    			"?,?,?,?,?)";
					    	
					    	String sqlLto="INSERT INTO ReguLinTRZ(fiTrzuCod, fiTrzuLin, fiTrzuNum, fdTrzuUnd, fdTrzuSinMulti, fdTrzuCan, fcTrzuLote, fcTrzuFecCad, " +
					    			"fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab) VALUES ("+sqlValor;
					    	
					    	db.execSQL(sqlLto, new Object[]{MdShared.LPAD(c.getString(4).trim(), 20), c.getString(5),
					    			c.getString(6), c.getString(7), c.getString(8)});

					    	// Lot stock follows the same sign rule as article stock: "E" passes
					    	// the amounts as they are, other signs negate them.
					    	if(linea.getcSigno().trim().equals("E"))
								gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), 0, 0, 0, "R", 
									c.getFloat(11), c.getInt(12), 0, "V", "R", oGeneral.getDeciCan(), "0");
							else
								gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), 0, 0, 0, "R", 
									0-c.getFloat(11), 0 - c.getInt(12), 0, "V", "R", oGeneral.getDeciCan(), "0");
					    	
					    } while (c.moveToNext());
					}
					c.close();
					
					// TmpONE is emptied once copied, so these lots do not carry over to the next
					// line.
					db.delete("TmpONE", null, null);
					
				}
			}
			return lgSalir;
		}catch(Exception e){
			AvisoYN("ERROR (NuevaLinea)",e.getMessage(),getActivity());
			return false;
		}
	}
	/**
	 * Rewrites the line whose number is linea.getiLin() after recomputing packaging tares. When no
	 * row has that number, nothing is written and true is still returned. Stock is corrected by
	 * passing the previous amounts together with the new ones to ActuAlmacen, and lot rows are
	 * rebuilt from TmpONE.
	 */
	private boolean RegrabaLinea(ReguLin linea){
		try{
			float nEnvaseTar = 0;
			float nEnvaseCsm = 0;
			float nEnvaseAlm = 0;
			float nEnvaseBas = 0;
			float nEnvaseCom = 0;
			float nEnvaseLog = 0;
			
			String cEnvUndTar = "0";
			String cEnvCsmTar = "0";
			String cEnvAlmUnd = "0";
			String cEnvBasUnd = "0";
			String cEnvLogUnd = "0";
			String cEnvComUnd = "0";

			String sql="";
			
			// Same six-slot packaging lookup as in NuevaLinea; a slot that is not found keeps tare
			// 0 and value "0".
			if (!oGeneral.getEnvases().trim().equals("0")){
				if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")){		//Envase Almacen
					if(leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))){
						nEnvaseAlm = oArtEnv.getTara();
						cEnvAlmUnd = oArtEnv.getVArTara();	
					}
				}
				if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")){		//Envase Base
					if(leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))){
						nEnvaseBas = oArtEnv.getTara();
						cEnvBasUnd = oArtEnv.getVArTara();	
					}
				}
				if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")){	//Envase Logistico
					if(leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))){
						nEnvaseLog = oArtEnv.getTara();
						cEnvLogUnd = oArtEnv.getVArTara();	
					}
				}	
				if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1")){				//Envase Combinado
					if(leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))){
						nEnvaseCom = oArtEnv.getTara();
						cEnvComUnd = oArtEnv.getVArTara();	
					}
				}			
				if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1")){				//Envase Consumo
					if(leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))){
						nEnvaseCsm = oArtEnv.getTara();
						cEnvCsmTar = oArtEnv.getVArTara();	
					}
				}				
				if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")){					//Envase Pesable
					if(leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))){
						nEnvaseTar = oArtEnv.getTara();
						cEnvUndTar = oArtEnv.getVArTara();	
					}
				}
			}
			
			linea.setdEnvAlmTar(nEnvaseAlm);
			linea.setdEnvBasTar(nEnvaseBas);
			linea.setdEnvLogTar(nEnvaseLog);
			linea.setdEnvComTar(nEnvaseCom);
			linea.setdEnvCsmTar(nEnvaseCsm);
			linea.setdEnvPesTar(nEnvaseTar);
			
			linea.setcEnvAlmTav(cEnvAlmUnd);
			linea.setcEnvBasTav(cEnvBasUnd);
			linea.setcEnvLogTav(cEnvLogUnd);
			linea.setcEnvComTav(cEnvComUnd);
			linea.setcEnvCsmTav(cEnvCsmTar);
			linea.setcEnvPesTav(cEnvUndTar);


			int piIndi = linea.getiLin();

			// ExecuteScalar counts the rows with this line number; both 0 and an error (-1) skip
			// the whole update.
			if(ExecuteScalar("SELECT fcReguArti FROM ReguLin WHERE ReguLin.fiReguLin  = "+String.format(Locale.getDefault(), "%d",piIndi))>0){
				
				// Article, presentation and line number stay as they are; amounts, packaging,
				// concept and sign are replaced. The 14 ? placeholders are bound in order from the
				// array, ending with the sign.
				sql="UPDATE ReguLin SET "+ 
						"fdReguUnd = "+MdShared.FloatToString(linea.getdUnidades(), 0)+", "+
						"fdReguCANAlm = "+MdShared.FloatToString(linea.getdCANAlm(), 2)+", "+
						"fdReguCANBas = "+MdShared.FloatToString(linea.getdCANBas(), 2)+", "+
						"fdReguCANLog = "+MdShared.FloatToString(linea.getdCANLog(), 2)+", "+
						"fdReguCANCom = "+MdShared.FloatToString(linea.getdCANCom(), 2)+", "+
						"fdReguCANCsm = "+MdShared.FloatToString(linea.getdCANCsm(), 2)+", "+
						"fdReguCan = "+MdShared.FloatToString(linea.getdCantidad(), piDeciCan)+", "+
						"fdReguTara = "+MdShared.FloatToString(linea.getdTara(), piDeciCan);
				
				sql = sql + ", fcReguSiEnv = ?, " +
						"fcReguEnvAlmCod = ?, "+
						"fiReguEnvAlmPrs = "+String.format(Locale.getDefault(), "%d",linea.getiEnvAlmPrs())+", "+
						"fdReguEnvAlmTar = "+MdShared.FloatToString(linea.getdEnvAlmTar(), 2)+", "+
						"fcReguEnvAlmTaV = ?, "+
						"fdReguEnvAlmCan = "+MdShared.FloatToString(linea.getdEnvAlmCan(), piDeciCan)+", "+

						"fcReguEnvBasCod = ?, "+
						"fiReguEnvBasPrs = "+String.format(Locale.getDefault(), "%d",linea.getiEnvBasPrs())+", "+
						"fdReguEnvBasTar = "+MdShared.FloatToString(linea.getdEnvBasTar(), 2)+", "+
						"fcReguEnvBasTaV = ?, "+
						"fdReguEnvBasCan = "+MdShared.FloatToString(linea.getdEnvBasCan(), piDeciCan);
				
				sql = sql + ", fcReguEnvLogCod = ?, "+
						"fiReguEnvLogPrs = "+String.format(Locale.getDefault(), "%d",linea.getiEnvLogPrs())+", "+
						"fdReguEnvLogTar = "+MdShared.FloatToString(linea.getdEnvLogTar(), 2)+", "+
						"fcReguEnvLogTaV = ?, "+
						"fdReguEnvLogCan = "+MdShared.FloatToString(linea.getdEnvLogCan(), piDeciCan)+", "+

						"fcReguEnvComCod = ?, "+
						"fiReguEnvComPrs = "+String.format(Locale.getDefault(), "%d",linea.getiEnvComPrs())+", "+
						"fdReguEnvComTar = "+MdShared.FloatToString(linea.getdEnvComTar(), 2)+", "+
						"fcReguEnvComTaV = ?, "+
						"fdReguEnvComCan = "+MdShared.FloatToString(linea.getdEnvComCan(), piDeciCan);
				
				sql = sql + ", fcReguEnvCsmCod = ?, "+
						"fiReguEnvCsmPrs = "+String.format(Locale.getDefault(), "%d",linea.getiEnvCsmPrs())+", "+
						"fdReguEnvCsmTar = "+MdShared.FloatToString(linea.getdEnvCsmTar(), 2)+", "+
						"fcReguEnvCsmTaV = ?, "+
						"fdReguEnvCsmCan = "+MdShared.FloatToString(linea.getdEnvCsmCan(), piDeciCan)+", "+

						"fcReguEnvPesCod = ?, "+
						"fiReguEnvPesPrs = "+String.format(Locale.getDefault(), "%d",linea.getiEnvPesPrs())+", "+
						"fdReguEnvPesTar = "+MdShared.FloatToString(linea.getdEnvPesTar(), 2)+", "+
						"fcReguEnvPesTaV = ?, "+
						"fdReguEnvPesCan = "+MdShared.FloatToString(linea.getdEnvPesCan(), piDeciCan);
				
				sql = sql + ", fiReguConcepto = "+String.format(Locale.getDefault(), "%d",linea.getiConcepto())+", "+
						"fcReguSigno = ?";
				sql = sql + " WHERE ReguLin.fiReguLin  = "+String.format(Locale.getDefault(), "%d",piIndi)+"";

				db.execSQL(sql, new Object[]{linea.getcSiEnv(),
						linea.getcEnvAlmCod(), linea.getcEnvAlmTav(), linea.getcEnvBasCod(), linea.getcEnvBasTav(),
						linea.getcEnvLogCod(), linea.getcEnvLogTav(), linea.getcEnvComCod(), linea.getcEnvComTav(),
						linea.getcEnvCsmCod(), linea.getcEnvCsmTav(), linea.getcEnvPesCod(), linea.getcEnvPesTav(),
						linea.getcSigno()});
				
				// The previous amounts go in as stored when the old sign was "E", and negated
				// otherwise. For example, an old entry of 10 passes 10, and an old exit of 10
				// passes -10. The mode argument is "V" for a new "E" sign and "D" otherwise.
				if(linea.getcSigno().trim().equals("E")){
					if (pcSignoAntes.trim().equals("E"))
						gestorALMA.ActuAlmacen(linea.getcArti(), linea.getiPress(), "0", pdCanAntes, pdUndAntes, "R", linea.getdCantidad(), linea.getdUnidades(), "V", "R", piDeciCan);
					else
						gestorALMA.ActuAlmacen(linea.getcArti(), linea.getiPress(), "0", 0-pdCanAntes, 0-pdUndAntes, "R", linea.getdCantidad(), linea.getdUnidades(), "V", "R", piDeciCan);
				}else{
					if (pcSignoAntes.trim().equals("E"))
						gestorALMA.ActuAlmacen(linea.getcArti(), linea.getiPress(), "0", pdCanAntes, pdUndAntes, "R", linea.getdCantidad(), linea.getdUnidades(), "D", "R", piDeciCan);
					else
						gestorALMA.ActuAlmacen(linea.getcArti(), linea.getiPress(), "0", 0-pdCanAntes, 0-pdUndAntes, "R", linea.getdCantidad(), linea.getdUnidades(), "D", "R", piDeciCan);
						
				}
				
				// The lot movements stored for this line are replayed with the sign chosen from
				// the previous sign. The old ReguLinTRZ rows are deleted, and the lots are then
				// rebuilt from TmpONE with the new sign only, whatever the previous one was.
				if (oArticulo.getTrz().trim().equals("1") && !pcShTipoTRZ.trim().equals("0")){
					sql = "SELECT * FROM RegulinTRZ WHERE ReguLinTRZ.fiTrzuLin = "+String.format(Locale.getDefault(), "%d",piIndi);
					
			        // Index 5 is read as quantity and index 3 as units. Both are negated when the
			        // previous sign was "E", and the mode follows the new sign.
			        Cursor c = db.rawQuery(sql, null);
			        
			        if (c.moveToFirst()) {
			            do {
							if(linea.getcSigno().trim().equals("E")){
								if (pcSignoAntes.trim().equals("E"))			//Al contrario
									gestorALMATRZ.ActuAlmaTRZ(linea.getcArti(), linea.getiPress(), c.getString(6), c.getString(7), c.getString(8), 
											c.getString(9), c.getString(10), 0, 0, 0, "R", 0 - c.getFloat(5), 0-c.getFloat(3), 0, "V", "R", piDeciCan, "1");
								else
									gestorALMATRZ.ActuAlmaTRZ(linea.getcArti(), linea.getiPress(), c.getString(6), c.getString(7), c.getString(8), 
											c.getString(9), c.getString(10), 0, 0, 0, "R", c.getFloat(5), c.getFloat(3), 0, "V", "R", piDeciCan, "1");

							}else{
								if (pcSignoAntes.trim().equals("E"))			//Al contrario
									gestorALMATRZ.ActuAlmaTRZ(linea.getcArti(), linea.getiPress(), c.getString(6), c.getString(7), c.getString(8), 
											c.getString(9), c.getString(10), 0, 0, 0, "R", 0 - c.getFloat(5), 0-c.getFloat(3), 0, "D", "R", piDeciCan, "1");
								else
									gestorALMATRZ.ActuAlmaTRZ(linea.getcArti(), linea.getiPress(), c.getString(6), c.getString(7), c.getString(8), 
											c.getString(9), c.getString(10), 0, 0, 0, "R", c.getFloat(5), c.getFloat(3), 0, "D", "R", piDeciCan, "1");
							}
							
			            } while (c.moveToNext());
			        }
			        c.close();
					
				    // The old lot rows are removed so the rebuild below does not duplicate them.
				    sql="DELETE FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = "+String.format(Locale.getDefault(), "%d",piIndi);
				    
					db.execSQL(sql);

					sql="SELECT * FROM TmpONE ORDER BY fiONE_ind";
					c = db.rawQuery(sql, null);
					
					if (c.moveToFirst()) {
					    do {
					    	
					    	// Sub-numbers come from gestorREGULinTRZ again for the same line,
					    	// after the old rows were deleted.
					    	int piAuIndi = gestorREGULinTRZ.LineaNEXT(piIndi);
					    	
					    	String sqlValor = 
					    			""+String.format(Locale.getDefault(), "%d",0)+","+
					    			""+String.format(Locale.getDefault(), "%d",piIndi)+","+
					    			""+String.format(Locale.getDefault(), "%d",piAuIndi)+","+
					    			""+MdShared.FloatToString(c.getInt(12), 0)+","+
					    			""+MdShared.FloatToString(0, 4)+","+
					    			""+MdShared.FloatToString(c.getFloat(11), piDeciCan)+","+
					    			"?,?,?,?,?)";
					    	
					    	String sqlLto="INSERT INTO ReguLinTRZ(fiTrzuCod, fiTrzuLin, fiTrzuNum, fdTrzuUnd, fdTrzuSinMulti, fdTrzuCan, fcTrzuLote, fcTrzuFecCad, " +
					    			"fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab) VALUES ("+sqlValor;
					    	
					    	db.execSQL(sqlLto, new Object[]{MdShared.LPAD(c.getString(4).trim(), 20), c.getString(5),
					    			c.getString(6), c.getString(7), c.getString(8)});
							
					    	// Rebuilt lot stock always passes TmpONE's quantity and units
					    	// unnegated; only the mode, "V" or "D", follows the new sign.
					    	if(linea.getcSigno().trim().equals("E")){
								gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), 
										0, 0, 0, "R", c.getFloat(11), c.getInt(12), 0, "V", "R", oGeneral.getDeciCan(), "0");

							}else{
								gestorALMATRZ.ActuAlmaTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), 
										0, 0, 0, "R", c.getFloat(11), c.getInt(12), 0, "D", "R", oGeneral.getDeciCan(), "0");

							}
					    	
					    } while (c.moveToNext());
					}
					c.close();
					
					// Clears the temporary lots so they do not carry over to the next line.
					db.delete("TmpONE", null, null);
				}
			}
			return true;
		}catch(Exception e){
			AvisoYN("ERROR (NuevaLinea)",e.getMessage(),getActivity());
			return false;
		}
	}
	
	/**
	 * An empty article field means the user wants to leave, so FinDOCU runs. Otherwise the entry,
	 * the previous amounts, the barcode data and TmpONE are reset. piFoco becomes 1, so PonerFoco
	 * returns to the article field.
	 */
	private void Cancelar(){
		if(etArticulo.getText().toString().trim().equals(""))
			FinDOCU();
		else{
			etArticulo.setText("");
			etPrese.setText("000");
			etPrese.setFocusable(false);
			tvDescripcion.setText("");
			tvRes.setText("");
			tvTacto.setText("");
			plYaArti = false;			
			pdCanAntes = 0;
			pdUndAntes = 0;
			piFoco = 1;
			plBarras = false;
			pcAgruBarras = "";	
			gestorONE.Acerado();
			oTmpONE = null;
			PonerFoco();
		}
	}
	
	/**
	 * Routes by length. More than 15 characters goes to EAN label parsing; exactly 8, 12, 13 or 14
	 * goes to the CODBARR lookup; anything else, such as 10 or 15, clears the field. For example,
	 * a 13-character code goes to LeeBarras and a 16-character one to DialogoEAN.
	 */
	private void LeidoScan(String Leido){
		
		int liLen = Leido.length();
		
		if(liLen > 15)
			DialogoEAN(Leido);
		else
			if(liLen == 13 || liLen == 8 || liLen == 14 || liLen == 12)	
				LeeBarras(Leido);
			else{
				etArticulo.setText("");
				etArticulo.requestFocus();				
			}

	}
	/**
	 * Looks up a barcode in CODBARR. One match loads that article, several matches open a chooser,
	 * and none reports a missing article. When several rows match, pcAgruBarras keeps the grouping
	 * of the last row read.
	 */
	private void LeeBarras(String pcBarras){
		
		try{
            // Local variable that shadows the pcCodArt field; LocalizadoArt stores the final code
            // in the field.
            String pcCodArt = "";
            String pcAgru = "";
            int piPress=0;

		    int count=0; 
		    pcAgruBarras = "";

		    // Pads the barcode to 15 characters before comparing it with fcBarrCod.
		    pcBarras = MdShared.LPAD(pcBarras, 15);
            
			String sql = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";	
            Cursor c = db.rawQuery(sql, new String[]{pcBarras});

            if (c.moveToFirst()) {
                do {
                	pcCodArt = c.getString(2);
                	piPress = c.getInt(3);
                	pcAgru = c.getString(4);
                	pcAgruBarras = pcAgru;
                	count+=1;
                } while (c.moveToNext());
            }
            c.close();
            
            if (count!=0){
            	if (count>1)
            		EligeDialogoBarras(pcBarras);
            	else
            		LocalizadoArt(pcCodArt,String.format(Locale.getDefault(), "%03d", piPress));
            }
            else{
            	DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
		}
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Chooser for a barcode that matches several articles; plTesteandoEAN stays set until
	 * setDevolver. The dialog receives the padded barcode and the agent's web-service flag.
	 */
	private void EligeDialogoBarras(String pcBarras)
	{
		plTesteandoEAN=true;
		BarrDialogo = new DialogoBarras();  
		
		BarrDialogo.mListener=this;
		BarrDialogo.setCancelable(false);
		BarrDialogo.db=db;
		BarrDialogo.pcBarras = pcBarras;
		BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();
		BarrDialogo.show(getFragmentManager(), "");
	}
	@Override
	public void setDevolver(String Ok,String cod, String pre) {
		// A "Y" answer with a non-empty code loads that article; any other answer clears the
		// entry. The chooser is dismissed afterwards.
		plTesteandoEAN = false;
		
		if (Ok.trim().equals("Y") && !cod.trim().equals(""))
			LocalizadoArt(cod,pre);
		else
			Limpia();

		BarrDialogo.dismiss();
	}
	/**
	 * Common end of the barcode paths. It sets plBarras, so the line dialog also receives
	 * pcAgruBarras.
	 */
	private void LocalizadoArt(String pcCodi,String pcPres)
	{
		try{
			pcCodArt = pcCodi;
			pcPrese = pcPres;
			plBarras = true;
			if (leeArt(pcCodi, pcPres)){
				if (TestArticulo()){
					PintaArticulo();
					DialogoLin("","",0);
				}else
					Limpia();
			}
			else{
				DialogoAviso("", "Artículo inexistente", "", false);
				Limpia();
			}
		}	
		catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Every manager shares the same open db, so they must be rebuilt whenever db is replaced.
	 */
	private void CargaGestores() {
		gestorGEN = new GestorGeneral(db);
		gestorAGE = new GestorAgente(db);
		gestorART = new GestorArt(db);
		gestorAUDI = new GestorAuditoria(db);
		gestorREGULIN = new GestorReguLIN(db);
		gestorREGULinTRZ = new GestorReguLinTRZ(db);
		gestorALMA = new GestorAlmacen(db);
		gestorALMATRZ = new GestorAlmacenTRZ(db);
		gestorONE = new GestorTmpONE(db);
		gestorTMPXMA = new GestorTmpXma(db);
		gestorTMPXML = new GestorTmpXml(db);
	}
	/**
	 * Fails only when leeGeneral throws; the error is then shown as a toast.
	 */
	private boolean CargaGenerales() {
		try {
			oGeneral = gestorGEN.leeGeneral();
			return true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	/**
	 * The agent code comes from General. A null result or an exception returns false, and startup
	 * then reports that agent as not found.
	 */
	private boolean CargaAgente() {

		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			return (oAgente != null);
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}
	/**
	 * Removes the stored catalog and article navigation keys (division, family, subfamily,
	 * filters, positions) and commits synchronously.
	 */
	public void DeleteCataPosi()
	{
		SharedPreferences parametros = getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = parametros.edit();
		editor.remove("division");
		editor.remove("familiaArt");
		editor.remove("subfamiliaArt");
		editor.remove("Filtro");
		editor.remove("SubFiltro");
		editor.remove("posiArt");
		editor.remove("divCata");
		editor.remove("famCata");
		editor.remove("subfCata");
		editor.remove("posiCata");
		editor.commit();
	}
	/**
	 * The first true flag among cmdes, cmcod and cmtip gives order "1", "2" or "3"; none gives
	 * "1". MaxUV defaults to true.
	 */
	public void leeParametros(){
		SharedPreferences parametros = getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
		
	    boolean blchecada1 = parametros.getBoolean("cmdes", false);
		boolean blchecada2=parametros.getBoolean("cmcod", false);
		boolean blchecada3=parametros.getBoolean("cmtip", false);
		pcOrden="1";
		if (blchecada1)
			pcOrden="1";		
		else if(blchecada2)
			pcOrden="2";		
		else if(blchecada3)
			pcOrden="3";	

		plCalMaxUV = parametros.getBoolean("MaxUV", true);
		
	} 	
	/**
	 * Shared by DialogoAviso and its button listeners; handler is created only for yes/no calls.
	 */
	private Dialog customDialog = null;
	private Handler handler = null;
	
	/**
	 * Custom notice showing either an Aceptar button or Si/No buttons. With YN true the call
	 * blocks: Looper.loop() runs a nested message loop, Si or No sets plResul and posts to a
	 * handler whose callback throws, and the throw unwinds the loop into the catch so the call
	 * returns. With YN false it returns at once.
	 */
	public void DialogoAviso(String Titulo,String Msj1,String Msj2,boolean YN)
	{
	    try
	    {
	    	if (YN)
	    	{
				handler = new Handler(new Handler.Callback()
				{
					@Override
					public boolean handleMessage(Message arg0)
					{
						// The exception thrown here is what ends the nested Looper.loop below.
						throw new RuntimeException();
					}
				});
	    	}
	    
		    customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		    	    
			customDialog.setCancelable(false);
			customDialog.setContentView(R.layout.dialogo_comun);
			
			//set up text
			TextView tvTit = (TextView) customDialog.findViewById(R.id.tvTitulo);
			tvTit.setText(Titulo);
			TextView tvM1= (TextView) customDialog.findViewById(R.id.tvMsj1);
			tvM1.setText(Msj1);
			TextView tvM2= (TextView) customDialog.findViewById(R.id.tvMsj2);
			tvM2.setText(Msj2);


			LinearLayout Layout1=(LinearLayout)customDialog.findViewById(R.id.lyBtYN);
			LinearLayout Layout2=(LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
			
			tvM1.setText(Msj1);
			
			if (!YN){
				Layout1.setVisibility(View.GONE);
				Layout2.setVisibility(View.VISIBLE);
			}
			else{
				Layout1.setVisibility(View.VISIBLE);
				Layout2.setVisibility(View.GONE); 
			}


			//set up button
			Button btCancelar = (Button) customDialog.findViewById(R.id.btNo);
			btCancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plResul = false;
					handler.sendMessage(handler.obtainMessage());						
					customDialog.dismiss();
				}
			});

			Button btSalir = (Button) customDialog.findViewById(R.id.btSi);
			btSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plResul = true;
					handler.sendMessage(handler.obtainMessage());						
					customDialog.dismiss();
				}
			});
			
			Button btAcep = (Button) customDialog.findViewById(R.id.btAceptar);
			btAcep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The plain notice only dismisses itself and returns focus to the field
					// recorded in piFoco.
					customDialog.dismiss();
					PonerFoco();
				}
			});
			
			
			customDialog.show();

			if (YN)
			{
				try
				{
					Looper.loop();
				}
				catch(RuntimeException e)
				{
					customDialog.dismiss();
				}
			}

	    	}
	    	catch (Exception e)
	    	{
	    		customDialog.dismiss();
	    	}		
	}
	/**
	 * Non-blocking alert. The first argument is used as the title (a fixed default title when
	 * empty) and the second as the message; Aceptar restores focus.
	 */
	public void Aviso(String Msj,String Titulo)
	{		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		if(Msj.trim().equals(""))
			builder.setTitle("Teradroid (Acme)");
		else
			builder.setTitle(Msj);

		builder.setMessage(Titulo)
		.setCancelable(false)
		  	   .setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                dialog.dismiss();
		                
		                PonerFoco();
		           
		           }
		        });
			
		AlertDialog Error = builder.create();
		Error.show();
	}
	/**
	 * Blocking yes/no alert using the same nested-loop technique as DialogoAviso, returning
	 * plResul. It is also used to show error messages, where the answer is ignored.
	 */
	public boolean AvisoYN(String Msj,String Titulo,Context oContexto)
	{		
	     final Handler handler = new Handler(new Handler.Callback() {
	            @Override
	            public boolean handleMessage(Message mesg) {
	                throw new RuntimeException();
	            }
	     });
		
		AlertDialog.Builder builder = new AlertDialog.Builder(oContexto);
		builder.setTitle(Msj);
		builder.setMessage(Titulo);
		builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				plResul = true;
		        handler.sendMessage(handler.obtainMessage());				
			}
		});

		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				plResul = false;
		        handler.sendMessage(handler.obtainMessage());				
			}
		});

		builder.show();
		
		try{
		  Looper.loop();
		}
		catch(RuntimeException e){
		  
		}

		return plResul;
	}
	/**
	 * Shows the message and finishes the activity without waiting for the user.
	 */
	private void CerrarActivity(String cMsj)
	{
		Aviso("", cMsj);		
		getActivity().finish();
	}
	/**
	 * Any piFoco other than 2 returns focus to the article field.
	 */
	private void PonerFoco(){
		if (piFoco==1)
			etArticulo.requestFocus();
		else if(piFoco==2)
			etPrese.requestFocus();
		else
			etArticulo.requestFocus();
	}
	/**
	 * Host callbacks: PintamosLinea receives a type code and the open database, and MoveraSRCD is
	 * called after a line is rewritten.
	 */
	public interface PintarListener
	{
		void PintamosLinea(int tipo, SQLiteDatabase db);
		void MoveraSRCD();
	}
	/**
	 * Builds a new GestorBD on each call and opens it for writing; onActivityResult calls it again
	 * when db has been closed.
	 */
	public boolean AbrirBD(){		
	try{
			myBDAdapter=new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			return true;
		}catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
			return false;
		}
	}
	private void TestMENU()
	{		
	}
	public static void onBackPressed()
	{
	}
	/**
	 * Lets the host set plCerrado from outside, with the same effect on the focus handler as the
	 * Cancel button.
	 */
	public void ArrasTrado(boolean arras)
	{
		plCerrado = arras;
	}
	/**
	 * Current date formatted as dd/MM/yyyy, stored in fcReguFecha on insert.
	 */
	public static String getFechaActual() {

        java.util.Date fecha = new Date();
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");

        return formato.format(fecha);
	}
    /**
     * Trims the text and turns commas into dots before parsing. " 7 " gives 7; anything that is
     * not a whole number gives 0.
     */
    private int StringToInteger(String Cantida){
        try{
            return Integer.parseInt(Cantida.trim().replace(",", "."));

        }catch (NumberFormatException e) {
            return 0;
        }
    }
	/**
	 * Opens an existing line for editing: loads the ReguLin row by ID and its article with the
	 * presentation padded to three digits, shows it, then opens the line dialog in edit mode with
	 * conAlbTXT "0". A missing line, a missing article or a failed test shows a notice and
	 * cancels.
	 */
	public void Modifica(int ID){
		
		try{
			oReguLin = gestorREGULIN.leeReguLin(ID);
			if (oReguLin != null){
				oArticulo = gestorART.leeArt(oReguLin.getcArti(), String.format(Locale.getDefault(), "%03d", oReguLin.getiPress()),plCalMaxUV);
				if (oArticulo!=null){
					pcCodArt = oArticulo.getCodigo();
					pcPrese = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
					if (TestArticulo()){
						PintaArticulo();
						DialogoLin("0","1",ID);
					}else{
						Aviso("Modificación de linea", "Test Artículo erróneo");
						Cancelar();
					}
				}else{
					Aviso("Modificación de linea", "Objeto Artículo erróneo");
					Cancelar();
				}
			}else{
				Aviso("Modificación de linea", "Objeto Linea erróneo");
				Cancelar();
			}	
		}catch (Exception e) {
			Aviso("Error", e.getMessage());
		}
	}
	/**
	 * With lot type "0", goes straight to confirmation. Otherwise AcumDifeTRZ collects incomplete
	 * traced lines into TmpXma. If any exist, FrmVPXm opens under request 666 and the close
	 * resumes in onActivityResult; if none, the confirmation follows.
	 */
	private void FinDOCU(){
		if (pcShTipoTRZ.trim().equals("0")){
			FinDOCU2();
		}
		else
		{
			if (AcumDifeTRZ(false)){
					try
					{
						Intent intMenso = new Intent(getActivity(), FrmVPXm.class);
						Bundle unBundle = new Bundle();
						unBundle.putString("UsuVar", oAgente.getVAR());
						unBundle.putInt("Recarga", 0);
						intMenso.putExtras(unBundle);
						startActivityForResult(intMenso, 666);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
			} else {
				FinDOCU2();
			}
		}
	}
	private void FinDOCU2(){
		// Blocks until the user answers, because plResul is read right after.
		DialogoAviso("Abandona regularización", "", "¿Confirma finalizar regularización?", true);
		if (plResul)
		{
			// Yes clears the saved TmpXml copy and exits through Salida; No leaves the document
			// open.
			gestorTMPXML.AceraCopia();
			Salida();
		}
	}
	/**
	 * Closes the database and its helper before finishing the activity.
	 */
	private void Salida(){

		if(db!= null)
			db.close();
    	myBDAdapter.close();
    	getActivity().finish();
	}
	// Devuelve true si alguna linea con trazabilidad queda incompleta (acumulada en TmpXma)
	private boolean AcumDifeTRZ(boolean plLoteEsp){
		float pdUnd=0f;
		float pdCan=0f;
		boolean plRegisGrabado = false;
		
		try{
			// Both temporary tables are emptied first, so the totals reflect only this pass.
			gestorTMPXMA.Acerado();
			gestorTMPXML.Acerado();	
			
			String sql="SELECT fcReguArti, fiReguPress, fdReguCan, fdReguUnd, fiReguLin, fdReguCANCsm FROM ReguLin " +
					"ORDER BY ReguLin.fiReguLin";
			Cursor c1=db.rawQuery(sql, null);
			
			if(c1.moveToFirst()){
				do{
					if (leeArt(c1.getString(0),String.format(Locale.getDefault(), "%03d", c1.getInt(1)))){
						pdCan= c1.getFloat(2);
						pdUnd = c1.getFloat(3);
						
						int piLinea = c1.getInt(4);
							
						if (oArticulo.getTrz().trim().equals("1")){
							// LineaTRZCompleta checks the line against its lot rows. When
							// islValor1 is false, the line counts as incomplete, and dValor1,
							// dValor2 and dValor3 are taken as units, quantity and the
							// non-multiplied amount.
							oByRef = gestorREGULinTRZ.LineaTRZCompleta(piLinea,pdCan,(int) pdUnd,c1.getFloat(5),oArticulo.getTipArt(),oArticulo.getMult(),oArticulo.getGEsUnd());
							if (!oByRef.islValor1()){
								plRegisGrabado = true;
								pdUnd = oByRef.getdValor1();
								pdCan = oByRef.getdValor2();
								float ldNoMulti = oByRef.getdValor3();

								// Negative unit gaps are stored as positive values.
								if (pdUnd < 0)
									pdUnd = 0 - pdUnd;

								// Gaps are accumulated per article and presentation: the first
								// incomplete line inserts a TmpXma row, and later ones add to it.
								oTmpXma = gestorTMPXMA.Lee(oArticulo.getCodigo(), oArticulo.getPrese());
								if(oTmpXma == null){
									// The insert writes pdCan into fdXmaUnd and pdUnd into
									// fdXmaCan. The update below pairs them the same way, adding
									// the stored getCan to pdUnd and getUnd to pdCan.
									String sqlQuery="INSERT INTO TmpXma(fiXma_Ind, fcXmaCodigo, fiXmaPres, fdXmaUnd, fdXmaCan, fdXmaSin) VALUES ("+
											""+gestorTMPXMA.siguienteID()+","+
											"?,"+
											""+String.format(Locale.getDefault(), "%03d",oArticulo.getPrese())+" ,"+
											""+MdShared.FloatToString(pdCan, 0)+" ,"+
											""+MdShared.FloatToString(pdUnd, piDeciCan)+" ,"+
											""+MdShared.FloatToString(ldNoMulti, piDeciCan)+")";
									db.execSQL(sqlQuery, new Object[]{oArticulo.getCodigo()});									
								}else{
									pdUnd = pdUnd + oTmpXma.getCan();
									pdCan = pdCan + oTmpXma.getUnd();
									ldNoMulti = ldNoMulti + oTmpXma.getCanSin();
									
									String sqlQuery="UPDATE TmpXma SET "+ 
											"fdXmaUnd = "+MdShared.FloatToString(pdCan, 0)+" ,"+
											"fdXmaCan = "+MdShared.FloatToString(pdUnd, piDeciCan)+" ," +
											"fdXmaSin = "+MdShared.FloatToString(ldNoMulti, piDeciCan)+" ";
									sqlQuery = sqlQuery + "WHERE TmpXma.fcXmaCodigo = ? AND "+
											"TmpXma.fiXmaPres = "+String.format(Locale.getDefault(), "%03d",oArticulo.getPrese())+"";
									db.execSQL(sqlQuery, new Object[]{oArticulo.getCodigo()});
								}
							}
						}
					}
				}while(c1.moveToNext());				
			}
			c1.close();
			return plRegisGrabado;
		}catch(Exception e1){
			AvisoYN("ERROR (Testeando TRZ)",e1.getMessage(),getActivity());
			// On an error, the flag found so far is returned after the blocking error notice.
			return plRegisGrabado;
		}
	}
	/**
	 * Assigns lots from TmpXml to incomplete traced lines. For each line, the gap from
	 * LineaTRZCompleta is made positive and covered by TmpXml rows of the same article with a
	 * positive amount, each taking the smaller of its amount and what is still needed. A line
	 * still short at the end is cancelled with AnulaLinea. For example, a need of 10 with rows of
	 * 6 and 8 takes 6 (row deleted) and 4 (row reduced to 4).
	 */
	private void Barajea()
	{
		try
		{
			float pdUnd=0f;
			float pdCan=0f;
			float pdAcumCan = 0f;
			String pcLote="";
			String pcFecCad="";
			String pcFecCon="";
			String pcFecEnv="";
			String pcFecFab="";
			int piLinea=0;
			
			// TmpXma is emptied so the recheck after Barajea starts from nothing.
			gestorTMPXMA.Acerado();
			
			String sql="SELECT fcReguArti, fiReguPress, fdReguCan, fdReguUnd, fiReguLin, fdReguCANCsm FROM ReguLin " +
					"ORDER BY ReguLin.fiReguLin";
			Cursor c1=db.rawQuery(sql, null);
			
			if (c1.moveToFirst())
			{
				do
				{

					if (leeArt(c1.getString(0),String.format(Locale.getDefault(), "%03d", c1.getInt(1))))
					{
						if (oArticulo.getTrz().trim().equals("1"))
						{
							pdCan= c1.getFloat(2);
							pdUnd = c1.getFloat(3);
							piLinea = c1.getInt(4);
							
							oByRef = gestorREGULinTRZ.LineaTRZCompleta(piLinea,pdCan,(int) pdUnd,c1.getFloat(5),oArticulo.getTipArt(),oArticulo.getMult(),oArticulo.getGEsUnd());
							
							if (!oByRef.islValor1())
							{
								pdCan = oByRef.getdValor1();
								int piTipoRedondeo = 0;
								boolean plNegativo = false;
								
								if (pdCan < 0)
								{
									pdCan = 0 - pdCan;
									plNegativo = true;
								}
								
								sql = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = ?  AND TmpXml.fiXmlPres = "+String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
								
								Cursor c2=db.rawQuery(sql, new String[]{oArticulo.getCodigo()});
								
								int piTR = 0;
								pdAcumCan = 0f;
								
								if (c2.moveToFirst())
								{
									do
									{			
										// Rows are read only until the gap is covered; the loop
										// then breaks.
										if (pdAcumCan < pdCan)
										{
											if (c2.getFloat(5) > 0)
											{
												piTR = piTR + 1;
												
												pcLote = c2.getString(6);
												pcFecCad = c2.getString(7);
												pcFecCon = c2.getString(8);
												pcFecEnv = c2.getString(9);
												pcFecFab = c2.getString(10);
	
												float ldAux = pdCan - pdAcumCan;
	
												// Takes the whole row when it does not exceed what
												// is still needed, and only the remainder otherwise.
												if (!(c2.getFloat(5) > ldAux))
													ldAux = c2.getFloat(5);
												
												pdAcumCan = pdAcumCan + ldAux;
												
												// Cantidad con signo para la linea de trazabilidad
												float ldAuxMov = ldAux;
												// The lot row keeps the sign of the original gap, so
												// a negative gap of 4 is written as -4.
												if (plNegativo)
													ldAuxMov = 0 - ldAux;		
													
												String cadena=
										    			""+String.format(Locale.getDefault(), "%d",0)+","+
										    			""+String.format(Locale.getDefault(), "%d",piLinea)+","+
										    			""+String.format(Locale.getDefault(), "%d",piTR)+","+
										    			""+MdShared.FloatToString(0, 0)+","+
										    			""+MdShared.FloatToString(0, 4)+","+
										    			""+MdShared.FloatToString(ldAuxMov, piDeciCan)+","+
										    			"?,"+
										    			"?,"+
										    			"?,"+
										    			"?,"+
										    			"?)";
												
												String sqlLto="INSERT INTO ReguLinTRZ(fiTrzuCod, fiTrzuLin, fiTrzuNum, fdTrzuUnd, fdTrzuSinMulti, fdTrzuCan, fcTrzuLote, " +
														"fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab) VALUES ("+cadena;
												
												db.execSQL(sqlLto, new Object[]{pcLote, pcFecCad, pcFecCon, pcFecEnv, pcFecFab});
												
												// Lot stock is updated only with lot handling
												// enabled, a traced article and a non-empty lot,
												// using the lot padded to 20 characters.
												if (!pcShTipoTRZ.trim().equals("0") && oArticulo.getTrz().trim().equals("1") && !pcLote.trim().equals("")){
 													ActuExiUnLoteTRZ(oArticulo.getCodigo(),oArticulo.getPrese(),ldAuxMov,piTipoRedondeo,"R",0,0,"R",MdShared.LPAD(pcLote, 20),pcFecCad,pcFecCon,pcFecEnv,pcFecFab);
												}
												
												// A fully used TmpXml row is deleted; a partly used
												// one keeps the remaining amount.
												if (c2.getFloat(5) == ldAux)
												{
													sql="DELETE FROM TmpXml WHERE fcXmlCodigo  = ?  AND fiXmlPres = "+String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())+" "+
															" AND fiXmlNum = "+String.format(Locale.getDefault(), "%d", c2.getInt(3))+"";
														
														sql = sql + " AND fcXmlLote = ?";
													db.execSQL(sql, new Object[]{oArticulo.getCodigo(), pcLote});
												}
												else
												{
													Float ldCan = c2.getFloat(5) - ldAux;
													
													sql = "UPDATE TmpXml SET "+
															" fdXmlCan = "+MdShared.FloatToString(ldCan, piDeciCan)+" ";
													sql = sql + "WHERE TmpXml.fcXmlCodigo = ?"+
														" AND "+
														"fiXmlPres = "+String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())+" AND "+
														"fiXmlNum = "+String.format(Locale.getDefault(), "%d", c2.getInt(3))+"";
											    	
											    	sql = sql + " AND fcXmlLote = ?";
														db.execSQL(sql, new Object[]{oArticulo.getCodigo(), pcLote});
												}
											}
										}
										else
											break;
										
									} while (c2.moveToNext());
								}
								
								c2.close();
								
								// A line the available lots could not cover is cancelled through
								// gestorREGULinTRZ.AnulaLinea.
								if (pdAcumCan < pdCan)
									gestorREGULinTRZ.AnulaLinea(piLinea);
							}
						}
					}

				}while(c1.moveToNext());
					
			}
			
			c1.close();
		}
		catch(Exception e)
		{
			AvisoYN("ERROR Barajeando", e.getMessage(), getActivity());
		}		
	}	
	/**
	 * Skips the article code "***". Otherwise it forwards the signed amount, lot and dates to
	 * ActuAlmaTRZ with mode "D" and General's quantity decimals.
	 */
	private void ActuExiUnLoteTRZ(String pcCodi,int piPres, float pdCantidad,int piTipoDecimales,String pcAlmacen,
			float pdValor1,float pdValor2,String cModo,String pcLote,String pcFecCaduca,String pcFecCon,String pcFecEnv,String pcFecFab)
	{
	    if (!pcCodi.trim().equals("***"))
	    	gestorALMATRZ.ActuAlmaTRZ(pcCodi, piPres, pcLote, pcFecCaduca, pcFecCon, pcFecEnv, pcFecFab, pdCantidad, piTipoDecimales, 0, pcAlmacen, pdValor1, pdValor2, 0, "D", "R", oGeneral.getDeciCan(),"0");
	}	
	
	/**
	 * Returns true without reading anything, so onCreateView always reaches Inicio once the agent
	 * has loaded.
	 */
	private boolean LOADReguLineas(){
		return true;
	}	
}
