/*
 * Runs an inventory-entry screen: the user types, picks or scans an article code and optional
 * presentation, and the article is looked up in the local SQLite database, checked and shown. A
 * line dialog then opens, pre-filled with the quantities already counted. What the dialog returns
 * is written to Inventa and, for traceable articles, copied from the TmpONE buffer into InvTRZ.
 * Input reaches the same lookup path from several places: focus and Enter listeners on the two
 * fields, the OK button, search and catalogue activities answering through onActivityResult,
 * CODBARR barcode resolution, and dialog callbacks. These paths share pcCodArt, pcPrese,
 * oArticulo, plYaArti, plBarras and pcAgruBarras. onCreateView must open the database and load the
 * gestores, generales and agente before any of them can run.
 */
package quaritix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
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
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorInventa;
import quaritix.bbdd.GestorInventaTRZ;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.Inventa;
import quaritix.beans.MdShared;
import quaritix.beans.TmpONE;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoClave;
import quaritix.uti.DialogoEAN;
import quaritix.uti.InvEntDialogFragment;

public class FrmInvEnt extends Fragment implements InvEntDialogFragment.onSubmitListener,DialogoEAN.onSubmitListener,DialogoClave.onSubmitListener,
														 DialogoBarras.onSubmitListener{
	/**
	 * Filled from the bundle keys "DOS" and "TipoTRZ" by newInstance; being static, the values
	 * from the last created instance apply to every instance. TestArticulo and the save methods
	 * call trim() on them, so they must be set before an article is tested or saved.
	 */
	private static String pcShDos,pcShTipoTRZ;
	/**
	 * Request code that onActivityResult accepts for a scan result, and only while plEAN is true.
	 */
	public static final int REQUEST_CODE= 49374;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	/**
	 * plCerrado stops the article field's focus-gain branch from resetting input while the screen
	 * closes. plYaArti is set by PintaArticulo so a later focus loss does not repeat the lookup.
	 * plResul holds the last yes/no answer. plPulsaOK records whether the OK button started the
	 * lookup.
	 */
	private boolean plCerrado=false,plYaArti=false,plCalMaxUV,plTesteandoEAN,plShCatalogo,plResul,plHayImg,plPulsaOK=false;
	/**
	 * icodResp is the request code for both the search and the catalogue activities. piFoco is 1
	 * for the article field and 2 for the presentation field; PonerFoco reads it to restore focus.
	 * piDeciCan is the number of decimals used when writing quantities.
	 */
	private int icodResp = 1,piFoco,piDeciCan;
	/**
	 * Id of the extra menu item added in onCreateOptionsMenu, and the case matched in
	 * onOptionsItemSelected.
	 */
	private static final int piImpInv = 1;
	private String pcPrese,pcCodArt,pcAgruBarras;
	private EditText etArticulo,etPrese;
	private TextView tvDescripcion,tvRes,tvTacto;
	private Button btnOK,btnCancelar,btnCatalogo;
	private ImageButton ImgBlupa;
	private Handler handler=null;
	private Dialog customDialog=null;
	private Agente oAgente;
	private General oGeneral;
	private Articulo oArticulo;
	private Inventa oInventa;
	private TmpONE oTmpONE;
	private GestorAgente gestorAGE;
	private GestorGeneral gestorGEN;
	private GestorArt gestorART;
	private GestorAuditoria gestorAUDI;
	private GestorInventa gestorINVENTA;
	private GestorInventaTRZ gestorINVENTATRZ;
	private GestorAlmacen gestorALMA;
	private GestorTmpONE gestorONE;
	private Menu myMenu;
	/**
	 * plBarras marks an article that was reached through a barcode and is handed to the line
	 * dialog. plKEY is set only by setOnFINSubmitListener.
	 */
	private boolean plEAN=false,plBarras,plKEY=false;
	DialogoEAN EANDialogo;
	DialogoBarras BarrDialogo;

	@Override
	public void onAttach(Context context) {
		// The host must implement PintarListener; mCallback is used when requestCode 3 returns.
		// Any other host fails at attach time with a RuntimeException.
		super.onAttach(context);
		try {
			if (context instanceof PintarListener) {
				mCallback = (PintarListener) context;
			} else {
				throw new RuntimeException(context.toString()+ " must implement OnFragmentInteractionListener");
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()+ " se debe implementar PintarListener");
		}
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public static FrmInvEnt newInstance(Bundle oBunle,int iPant) {
		// The bundle is stored as arguments and also copied into the static fields, so values read
		// from it apply even to instances created without one.
		FrmInvEnt my = new FrmInvEnt();
		if (oBunle!=null) {
			my.setArguments(oBunle);
			pcShDos = oBunle.getString("DOS");
			pcShTipoTRZ = oBunle.getString("TipoTRZ");
		}
		return my;
	}

	public void backButtonWasPressed() {
		// Does the same as the Cancel button, except that plCerrado stays false.
		Cancelar();
		DeleteCataPosi();
	}

    @SuppressLint("WrongThread")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Steps run in order: bind views, attach listeners, open the database, read preferences,
		// build gestores, then load generales and the agente. Any failure shows a dialog whose
		// button finishes the activity.
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.pantalla_invent, container, false);
 		Activity oActi = getActivity();
		if (oActi !=null) oActi.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		myMenu=null;
		etArticulo		= rootView.findViewById(R.id.etCodigArt);
		etPrese			= rootView.findViewById(R.id.etPrese);
		// The presentation field starts out not focusable and is enabled only for articles that
		// have presentations.
		etPrese.setFocusable(false);
		ImgBlupa        = rootView.findViewById(R.id.btnbuscar);
		tvDescripcion	= rootView.findViewById(R.id.tvDescripcion);
		tvRes		 	= rootView.findViewById(R.id.tvRes);
		tvTacto		 	= rootView.findViewById(R.id.tvtacto);
		btnOK         	= rootView.findViewById(R.id.btnOK);
		btnCancelar     = rootView.findViewById(R.id.btnCancelar);
		btnCatalogo		= rootView.findViewById(R.id.btCata);
		// The catalogue button is visible only when FrmStart.lshCatalogo is set.
		if (!FrmStart.lshCatalogo) {
			btnCatalogo.setVisibility(View.GONE);
		} else {
			btnCatalogo.setVisibility(View.VISIBLE);
		}
		//Relleno eventos botones
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PulsaOK();
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("WrongConstant")
			public void onClick(View arg0) {
				// Set before Cancelar so that the article field's focus-gain branch does not reset
				// the keyboard while the screen closes.
				plCerrado=true; 
				FrmInvEnt.this.Cancelar();
				FrmInvEnt.this.DeleteCataPosi();
			}
		});
		btnCatalogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				consultaCatalogo();
			}
		});
        ImgBlupa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				consultaArticulos();
			}
		});
		//Relleno eventos tecla/devigo
		eventosEDIT();
		//Abro BD
		if (AbrirBD()) {
			// The MaxUV preference has to be read before any lookup, because leeArt passes
			// plCalMaxUV to gestorART.
			this.leeParametros();
			//Carga de gestores
			CargaGestores();
			//Genereales
			if (CargaGenerales()) {
				// The agente is looked up with the code from generales, so generales must load
				// first.
				if (CargaAgente()) {
					LOADFrmInvEnt();
					Inicio();
				} else {
					CerrarActivity("Agente "+oGeneral.getAge()+" no encontrado.");
				}
			} else {
				CerrarActivity("ERROR en tabla GENERALES");
			}
		} else {
			CerrarActivity("No existe BD");
		}
        return rootView;
    }

	private void Inicio() {
		tvDescripcion.setText("");
		tvRes.setText("");
		tvTacto.setText("");
		etArticulo.requestFocus();
	}

	private void LOADFrmInvEnt() {
		// The seventh character of getPlus picks the keyboard. For example "1111110" has '0' at
		// index 6, which gives a numeric keyboard unless EAN entry (FrmStart.lshEan) is on.
		// getPlus must be at least seven characters long.
		piDeciCan = oGeneral.getDeciCan();
		if (!FrmStart.lshEan) {
			if (oGeneral.getPlus().substring(6, 7).equals("0")) {
				etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else {
				etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		} else {
			etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
        }
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		getActivity().setTitle("Entrada de inventario");
		getActivity().getMenuInflater().inflate(R.menu.frm_start, menu);
		// Adds one item with id piImpInv after the items inflated from frm_start.
		MenuItem mipacota = menu.add(Menu.NONE, piImpInv, Menu.NONE, "Consulta inventario recogido ");
		mipacota.getIntent();
		myMenu=menu;
		TestMENU();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressLint("WrongConstant")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case piImpInv:
			// Opens FrmAcotaInvEnt to browse the inventory already collected.
			startActivity(new Intent(getActivity(), FrmAcotaInvEnt.class));
		return true;
		default: return super.onOptionsItemSelected(item);
		}
	}

	public void eventosEDIT() {
		// Both fields get a focus listener and an Enter listener. Each of them resolves the code
		// and presentation through leeArt, TestArticulo, PintaArticulo and DialogoLin, and clears
		// the screen on failure.
		etArticulo.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Runs on focus loss only when text is present and no article is shown yet. The
				// current presentation text is used for the first lookup.
				if (!hasFocus && !plYaArti && !etArticulo.getText().toString().trim().equals("")) {
					if (leeArt(etArticulo.getText().toString(),etPrese.getText().toString())) {
						// An article with presentations waits for one in the presentation field.
						// Otherwise the presentation is fixed at "000" and the line dialog opens
						// at once.
						if (TienePrese(etArticulo.getText().toString())) {
							etPrese.setFocusableInTouchMode(true);
							etPrese.setFocusable(true); 
							etPrese.requestFocus();
						} else {
							etPrese.setFocusable(false);
							etPrese.setText("000");
							pcCodArt = etArticulo.getText().toString();
							pcPrese  = etPrese.getText().toString();
							plPulsaOK=false;
							if (TestArticulo()) {
								PintaArticulo();
								DialogoLin(false);
							} else Limpia(); 
						} 
					} else {
						// A code that fails under "000" but has presentations exists only under a
						// non-zero presentation, so the presentation field is enabled instead of
						// showing an error.
						if (etPrese.getText().toString().equals("000")) {
							if (TienePrese(etArticulo.getText().toString())) {
								etPrese.setFocusableInTouchMode(true);
								etPrese.setFocusable(true); 
								etArticulo.setNextFocusDownId(R.id.etPrese); 
								return;
							}
						}
						// plTesteandoEAN is true while an EAN or barcode dialog is open, which
						// keeps this error from appearing over it.
						if (!plTesteandoEAN) {
							DialogoAviso("", "Artículo inexistente", "",false);
							Limpia();
						}
					}
				} else {
					if (!plCerrado) {
						// Focus gain records the article field as the one to restore and allows a
						// fresh lookup.
						piFoco=1;
						plYaArti=false;
						if (etArticulo.getText().toString().trim().equals("")) {
							// Acero detalle buffer multimaterial
							gestorONE.Acerado();
							//
							if (!FrmStart.lshEan) {
								if (oGeneral.getPlus().substring(6,7).equals("0")) {
									etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
									// TYPE_CLASS_PHONE is set as the raw type,
									// so the digit keypad is shown without changing how the text
									// is handled.
									etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE);
								} else etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
							} else { 
								etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
								if (oGeneral.getPlus().substring(6,7).equals("0")) {
									etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE);
								}
							}
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							// Forces the soft keyboard to show for an empty article field.
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					}	
				}
			}
		});
		etArticulo.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v,int keyCode, KeyEvent event) {
				// Enter follows the focus-loss path, except that unresolved codes longer than 7
				// characters go to LeidoScan. For example "8412345678905" has 13 characters and is
				// read as a barcode.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)&&(keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (!etArticulo.getText().toString().trim().equals("")) {
						if (leeArt(etArticulo.getText().toString(),etPrese.getText().toString())) {
							if (TienePrese(etArticulo.getText().toString())) {
								etPrese.setFocusableInTouchMode(true);
								etPrese.setFocusable(true); 
								etPrese.requestFocus();
							} else {
								etPrese.setFocusable(false);
								etPrese.setText("000");
								pcCodArt = etArticulo.getText().toString();
								pcPrese  = etPrese.getText().toString();
								plPulsaOK=false;
								if (TestArticulo()) {
									PintaArticulo();
									DialogoLin(false);
								} else Limpia();
							}
						} else {
							if (etPrese.getText().toString().equals("000")) {
								if (TienePrese(etArticulo.getText().toString())) {
									etPrese.setFocusableInTouchMode(true);
									etPrese.setFocusable(true); 
									etArticulo.setNextFocusDownId(R.id.etPrese);
									return true;
								}
							}
							if (etArticulo.getText().toString().trim().length()>7) {
								LeidoScan(etArticulo.getText().toString().trim());
							} else {
								DialogoAviso("", "Artículo inexistente", "",false);
								Limpia();
							}
						}
						// Consuming Enter keeps the key from also moving focus, which would
						// trigger the focus-loss lookup a second time.
						return true;
					}
				}
				return false;
			}
		});
		etPrese.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
					// Posting defers showing the keyboard until the focus change has finished.
					etPrese.post(new Runnable() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
						}
					});
				// Leaving the presentation field with a code present checks the code and
				// presentation pair. Otherwise the presentation field becomes the field to
				// restore.
				if ((!hasFocus)&&(!plYaArti)&&(!etArticulo.getText().toString().trim().equals(""))) {
					if (leeArt(etArticulo.getText().toString(),etPrese.getText().toString())) {
						pcCodArt = etArticulo.getText().toString();
						pcPrese = etPrese.getText().toString();
						if (TestArticulo()) {
							PintaArticulo();
							DialogoLin(false);
						} else Limpia(); 
					} else {
						DialogoAviso("", "Artículo inexistente", "",false);
						Limpia();
					}
				} else {
					piFoco=2;
					plYaArti=false;
				}
			}
		});
		etPrese.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (!etArticulo.getText().toString().trim().equals("")) {
						if (leeArt(etArticulo.getText().toString(),etPrese.getText().toString())) {
							pcCodArt = etArticulo.getText().toString();
							pcPrese=etPrese.getText().toString();
							// Shows the presentation with three digits: "5" becomes "005", and
							// non-numeric text becomes "000" through StringToInteger.
							etPrese.setText(String.format(Locale.getDefault(), "%03d",StringToInteger(pcPrese)));
							if (TestArticulo()) {
								PintaArticulo();
								DialogoLin(false);
							} else Limpia(); 
						} else {
							DialogoAviso("", "Artículo inexistente", "",false);
							Limpia();
						}
						return true;
					}
				} 
				return false;
			}
		});
	}
	
	/**
	 * Writes pcCodArt and pcPrese back into the fields and sets plHayImg from gestorART. An
	 * article whose DOS is "0" is rejected when the screen runs with DOS "1", and rejection clears
	 * the article field. Any exception is shown as a toast and gives false.
	 */
	public boolean TestArticulo() {
		String pcErrores="";
		try {
			plHayImg=false;
			etArticulo.setText(pcCodArt);
			etPrese.setText(pcPrese);
			if ((pcShDos.trim().equals("1"))&&(oArticulo.getDOS().trim().equals("0"))) {
				pcErrores="No gestina RECIBO.";
			}
			if (pcErrores.trim().equals("")) {
				if (gestorART.TieneIMG(pcCodArt, pcPrese)) plHayImg=true;
				return true;
			} else {
				DialogoAviso("Articulo no gestionable", pcErrores,  "",false);
				etArticulo.setText(""); 
				return false;
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	private void PintaArticulo() {
		// Setting plYaArti last keeps the next focus loss from looking the article up again.
		tvDescripcion.setText(oArticulo.getDes());
		tvRes.setText(oArticulo.getRes());
		tvTacto.setText("");
		plYaArti=true;
	}

	
	//CONSULTA ARTICULOS POR DESCRIPCIÓN
	public void consultaArticulos(){
		try {
			String pcCodi="";
			// When the presentation field has focus and the code has presentations, that code is
			// passed to restrict the list. In every other case an empty string is passed.
			if (piFoco==2) {
				if (!etArticulo.getText().toString().trim().equals("")) {
					if (TienePrese(etArticulo.getText().toString())) pcCodi=etArticulo.getText().toString();
				}
			}
			Intent visor = new Intent(getActivity(), FrmConArtVenta.class);
			visor.putExtra("proveedor", "");
			visor.putExtra("agevar", oAgente.getVAR());
			visor.putExtra("tipo", "");
			visor.putExtra("decican",oGeneral.getDeciCan());
			visor.putExtra("presentaciones", pcCodi);
			// The result comes back to onActivityResult under icodResp with "codigo" and "prese"
			// extras.
			startActivityForResult(visor, icodResp);
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	///CATALOGO
	public void consultaCatalogo() {
		
		try {
			//Lanzamos catalogo
			SharedPreferences prefs =getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
			Editor edit = prefs.edit(); // Modo de edicion
			// Resets the catalogue flags and commits them synchronously before the activity
			// starts, so the catalogue reads the new values. The catalogue returns its choice
			// through these preferences, and pulsadoCatalogo reads it.
			edit.putBoolean("siCata", false);
			edit.putBoolean("filtros", false); 
			edit.commit();
			Intent visor = new Intent(getActivity(),FrmGridViewCata.class);
			Bundle bundle = new Bundle();
			bundle.putInt("CODIGO", 1);
			bundle.putInt("filtro", 1); 
			visor.putExtras(bundle);
			startActivityForResult(visor, icodResp);

		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The database may have been closed while another activity ran. It is reopened and the
		// gestores are rebuilt, because they hold the old database reference.
		if (!db.isOpen()) { AbrirBD(); CargaGestores(); }
		// Scan branch: only the scanned contents are used, and they go to LeeBarras. plEAN is
		// cleared whatever the result.
		if (plEAN) {
			if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
				String contents 			= data.getStringExtra("SCAN_RESULT");
				String format 				= data.getStringExtra("SCAN_RESULT_FORMAT");
				byte[] rawBytes 			= data.getByteArrayExtra("SCAN_RESULT_BYTES");
				int intentOrientation 		= data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
				Integer orientation = (intentOrientation == Integer.MIN_VALUE) ? null : intentOrientation;
				String errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
				LeeBarras(contents);                           
			}
			plEAN=false;
			return;
		}
		// requestCode 3 asks the host to repaint with code 111. Any other resultCode 2 is ignored.
		// requestCode 5 with result 8 ends the document on "FIN" and clears the screen on
		// "CONTINUA".
		if (requestCode==3) mCallback.PintamosLinea(111,db);
		else if (resultCode==2) return;
		else if (requestCode==5&&resultCode==8){
			pcCodArt = data.getExtras().get("codigo").toString();
			if (pcCodArt.trim().equals("FIN")) FinDOCU(); 
			else if (pcCodArt.trim().equals("CONTINUA")) Limpia(); 
		}
		else if ((requestCode==4||requestCode==5)&&resultCode == Activity.RESULT_OK) {
			pcCodArt = data.getExtras().get("codigo").toString();
			pcPrese = data.getExtras().get("prese").toString();
			if (leeArt(pcCodArt, pcPrese)) {
				if (TestArticulo()) {
					PintaArticulo();
					DialogoLin(false);
				} else Limpia();
			} else {
				DialogoAviso("", "Artículo inexistente", "",false);
				Limpia();
			}
		} else if (requestCode==icodResp&&resultCode==Activity.RESULT_OK) {
			pcCodArt = data.getExtras().get("codigo").toString();
			pcPrese = data.getExtras().get("prese").toString();
			if (leeArt(pcCodArt, pcPrese)) {
				if (TestArticulo()) {
					PintaArticulo();
					DialogoLin(false);
				} else Limpia();
			} else {
				DialogoAviso("", "Artículo inexistente", "",false);
				Limpia();
			}
		} else { 
			// Every other combination, such as the catalogue closing without RESULT_OK, reads the
			// choice the catalogue stored in preferences. A missing "catalogo" key counts as true.
			pulsadoCatalogo();
			if (plShCatalogo) { 
				if (leeArt(pcCodArt, pcPrese)) {
					if (TestArticulo()) {
						PintaArticulo();
						DialogoLin(false);
					} else Limpia();
				} else Limpia();
			}
		}
	}
	
	public void pulsadoCatalogo() {
		// The code and presentation are removed after reading so that a later return cannot reuse
		// them. The "catalogo" flag is left in place.
		SharedPreferences prefs=getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
		pcCodArt=prefs.getString("codigoArt", "");
		pcPrese=prefs.getString("presentacion", "");
		plShCatalogo=prefs.getBoolean("catalogo", true);
		prefs.edit().remove("codigoArt").remove("presentacion").commit();
	}	
	
	//LIMPIA
	@SuppressLint("WrongConstant")
	public void Limpia() {
		// Acero detalle buffer multimaterial
		gestorONE.Acerado();
		//
		etArticulo.setText("");
		etPrese.setText("000");
		tvDescripcion.setText("");
		tvRes.setText("");
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		etArticulo.requestFocus();
	}
	
	private boolean leeArt(String pcCodigo, String pcPres) {
		try {
			// oArticulo is replaced on every call and is null after a miss, so later code always
			// sees the last lookup. Exceptions are shown as a toast and give false.
			oArticulo = gestorART.leeArt(pcCodigo,pcPres,plCalMaxUV);
			return (oArticulo != null ); 
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return false;
	}
	
	private boolean TienePrese(String pcCodigo) {
		// The code is left-padded to width 10 with MdShared.LPAD before gestorART checks for
		// presentations.
		pcCodigo=MdShared.LPAD(pcCodigo,10);
		return gestorART.TienePrese(pcCodigo); 
	}
	
	/**
	 * Returns the number of rows the query yields, not the value of its first column, or -1 if
	 * reading the rows throws. An error in rawQuery itself is not caught here.
	 */
	public int ExecuteScalar(String pcSQL) {
		int con=0;
		Cursor c;
		c=db.rawQuery(pcSQL,null);
		try
		{
			if (c.moveToFirst())
			{
		  		do
		  		{
		  			con++;
		  		}
		  		while(c.moveToNext());
    		}
			c.close();
			return con;
		} catch (Exception e)
		{
			c.close();
			return -1;		  	
		}
	}

	private void PulsaOK() {
		if ((leeArt(etArticulo.getText().toString(),etPrese.getText().toString()))) {
			pcCodArt = etArticulo.getText().toString();
			pcPrese = etPrese.getText().toString();
			// Same lookup as the Enter path. plPulsaOK=true reaches the line dialog as
			// plValidadoBoton.
			plPulsaOK=true;
			if (TestArticulo()) {
				PintaArticulo();
				DialogoLin(false);
			} else Limpia(); 
		} else {
			if (etArticulo.getText().toString().trim().length()>7) {
				LeidoScan(etArticulo.getText().toString().trim());
			} else {
				DialogoAviso("", "Artículo inexistente", "",false);
				Limpia();
			}
		} 
	}
	
	//DIALOGOS
	@Override
	public void setOnSubmitListener(String pcOpcion,TmpONE oOne,int indbfdb) {
		// Callback from DialogoEAN. "LeeBarras" supplies the article, a presentation formatted
		// with three digits (7 becomes "007") and a group, and marks plBarras. "Maximo" and
		// "Cancelar" clear the screen. The dialog is dismissed in every case.
		plTesteandoEAN=false;
		if (pcOpcion.trim().equals("LeeBarras")) {
			pcCodArt	= oOne.getCodArt();
			pcPrese		= String.format(Locale.getDefault(),"%03d",oOne.getPress());
			pcAgruBarras= oOne.getAgru();
			plBarras	= true;
			if ((leeArt(pcCodArt,pcPrese))) {
				if (TestArticulo()) {
					PintaArticulo();
					DialogoLin(false);
				} else Limpia();
			} else {
				DialogoAviso("", "Artículo inexistente", "",false);
				Limpia();
			}
		} else if (pcOpcion.trim().equals("Maximo")) {
			Limpia();
		} else if (pcOpcion.trim().equals("Cancelar")) {
			Limpia();
		}
		EANDialogo.dismiss();
	}

	private void DialogoEAN(String pcCodigo){
		// Used for codes longer than 15 characters. plTesteandoEAN suppresses the focus-loss error
		// while the dialog is open. The dialog gets the database, the TmpONE gestor and the
		// generales it needs to parse the code.
		plTesteandoEAN=true;
		EANDialogo = new DialogoEAN();
		EANDialogo.mListener = this;
		EANDialogo.setCancelable(false);
		EANDialogo.pcLeido		= pcCodigo;
		EANDialogo.pcYaArticulo	= "";
		EANDialogo.piYaPress	= 0;
		EANDialogo.db 			= db;
		EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
		EANDialogo.piDeciCan	= oGeneral.getDeciCan();
		EANDialogo.gestorONE 	= gestorONE;
		EANDialogo.oGeneral		= oGeneral;
		EANDialogo.pcLoteAnt	= "0";
 		EANDialogo.show(getFragmentManager(), "");
	}
		
	@SuppressLint("WrongConstant")
	@Override
	public void setOnSubmitListener(String pcOpcion,	Inventa oInvent, int indbfdb, boolean plBorrarPrevio) {
		// Callback from the line dialog. "Grabar" saves through GrabaLinea and "ReGrabar" through
		// ReGrabaLinea, and a failure is reported with Aviso.
		if (pcOpcion.trim().equals("Grabar")) {
			if (!GrabaLinea(oInvent,indbfdb)) Aviso("", "Error grabando linea");
		} else if (pcOpcion.trim().equals("ReGrabar")) {
			if (!ReGrabaLinea(oInvent,indbfdb,plBorrarPrevio)) Aviso("", "Error grabando linea");
		} else if (pcOpcion.trim().equals("Cancelar")) {
		} 
		// Cancelar runs after every option. The article field is non-empty here, so the screen is
		// reset; if it were empty, Cancelar would finish the activity.
		Cancelar();
		etArticulo.requestFocus();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	private void DialogoLin(boolean plModifica) {
		// An inactive article (situacion 0) needs a modal yes/no first, and "NO" cancels the
		// entry.
		int iAvisUActivo=1;
		try {
			if (oArticulo.getSituacion()==0) {
				AvisoYN(oArticulo.getDes(),"Articulo INACTIVO ¿Desea continuar?" , getActivity());
				if (plResul) iAvisUActivo=1;
				else iAvisUActivo=0;
			}
			if (iAvisUActivo==1) {
				// Sums units and quantity over every Inventa row for this code and presentation.
				// For example, rows (2, 10.5) and (1, 4) give pdUnd 3 and pdCan 14.5, which the
				// dialog receives as the amounts already counted.
				String pcSql="SELECT fdInvUnd, fdInvCan FROM Inventa WHERE Inventa.fcInvArti = ?"+ 
						     " AND Inventa.fiInvPress = "+String.format(Locale.getDefault(),"%d",oArticulo.getPrese());
				Cursor c=db.rawQuery(pcSql,new String[]{oArticulo.getCodigo()});
				float pdCan=0;
				float pdUnd=0;
				if (c.moveToFirst()) {
			  		do {
						pdUnd = pdUnd + c.getFloat(0);
			  			pdCan = pdCan + c.getFloat(1);
			  		}
			  		while(c.moveToNext());
	    		}
				c.close();

				InvEntDialogFragment InvEntDialogo = new InvEntDialogFragment();
				InvEntDialogo.mListener = this;
				InvEntDialogo.setCancelable(false);
				TienePrese(oArticulo.getCodigo());
				InvEntDialogo.db 				= db;
				InvEntDialogo.gestorAUDI		= gestorAUDI;
				InvEntDialogo.gestorINVENTA		= gestorINVENTA;
				InvEntDialogo.gestorALMA		= gestorALMA;
				InvEntDialogo.gestorONE			= gestorONE;
				InvEntDialogo.oArticulo			= oArticulo;
				InvEntDialogo.oGeneral 			= oGeneral;
				// The dialog gets buffer row 1 of TmpONE, or whatever leeInd returns when that row
				// is absent.
				oTmpONE							= gestorONE.leeInd(1);
				InvEntDialogo.oTmpONE		    = oTmpONE;
				InvEntDialogo.pcTipoTRZ			= pcShTipoTRZ;
				InvEntDialogo.pcAgruDef			= oAgente.getAgruDef();
				InvEntDialogo.pcCodArt			= oArticulo.getCodigo();
				InvEntDialogo.piPress			= oArticulo.getPrese();
				InvEntDialogo.pcDes				= tvDescripcion.getText().toString();
				InvEntDialogo.pcResum			= tvRes.getText().toString();
				InvEntDialogo.plBarras			= plBarras;
				InvEntDialogo.pcAgruBarras		= pcAgruBarras;
				InvEntDialogo.piDeciCan			= oGeneral.getDeciCan();
				InvEntDialogo.piDeciDto			= oGeneral.getDeciDto();
				InvEntDialogo.piDeciPre			= oGeneral.getDeciPre();
				InvEntDialogo.piDeciPV			= oGeneral.getDeciPV();
				InvEntDialogo.pcGenFun			= oGeneral.getFun();
				InvEntDialogo.pcUsuFUN			= oAgente.getFUN();
				InvEntDialogo.pcUsuREC			= oAgente.getREC();
				InvEntDialogo.pcUsuVAR			= oAgente.getVAR();
				InvEntDialogo.pcUsuNomArt		= oAgente.getNomArt();
				// The dialog always gets DOS "0", whatever value the screen was created with.
				InvEntDialogo.pcDos				= "0";
				InvEntDialogo.pcGenEnvases		= oGeneral.getEnvases();
				InvEntDialogo.plHayImg			= plHayImg;
				InvEntDialogo.pdSumCan			= pdCan;
				InvEntDialogo.pdSumUnd			= pdUnd;
				InvEntDialogo.plValidadoBoton	= plPulsaOK;
				InvEntDialogo.plModifica		= plModifica;
				InvEntDialogo.show(getFragmentManager(), "");
			} else Cancelar(); 
		} catch (Exception e) {
			// Any exception while preparing the dialog is shown as a modal message instead of
			// opening it.
			AvisoYN("ERROR (Enlace dialogo)", e.getMessage(), getActivity());
		}
	}

	private boolean GrabaLinea(Inventa oInvent, int indbfdb) {
		// Looks for a row with the same code and presentation. If none exists, a row is inserted
		// with a new id from siguienteID, units with 0 decimals, quantity with piDeciCan decimals
		// and fiSiInven 1. If one exists, its units, quantity and date are updated in place. The
		// code and date are bound as parameters.
		Cursor csLinea;
		int iCodigo;
		String pcSQL;
		boolean plExisteLin=false;
		try {
			pcSQL="SELECT * FROM INVENTA WHERE fcInvArti = ?"+ 
				" AND fiInvPress = "+oInvent.getiPrese();
			csLinea= db.rawQuery(pcSQL, new String[]{oInvent.getcCodigo()});
			if (csLinea.moveToFirst()) {
		  		do {
		  			iCodigo 	= csLinea.getInt(0);
		  			plExisteLin	= true;
		  		} while (csLinea.moveToNext());
			}
			csLinea.close();
			if (!plExisteLin) {
				iCodigo = gestorINVENTA.siguienteID();
				pcSQL = "INSERT INTO Inventa(fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha, fiSiInven ) VALUES ("+
					String.format(Locale.getDefault(), "%d", iCodigo) + ",?,"+ oInvent.getiPrese() +","+
					MdShared.floatToString(oInvent.getdUnd(),0)+ ","+ MdShared.floatToString(oInvent.getdCan(),piDeciCan)+","+
					"?" +","+ 1 + ")";
				db.execSQL(pcSQL, new Object[]{oInvent.getcCodigo(), oInvent.getcFecha()});
				// TRZ
				if (oArticulo.getTrz().trim().equals("1")) {
					if (!pcShTipoTRZ.trim().equals("0")) {
						Cursor csTrazas;
						// Each TmpONE row, in fiONE_ind order, becomes one InvTRZ row numbered by
						// LineaNEXT. Column 12 supplies units, column 11 quantity, column 4 the
						// lot (trimmed and padded to 20) and columns 5 to 8 the four dates.
						pcSQL="SELECT * FROM TmpONE ORDER BY fiONE_ind";
						csTrazas= db.rawQuery(pcSQL, null);
						try {
						if (csTrazas.moveToFirst()) {
					  		do {
					  			int iCodInvTrz 	= gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(),oArticulo.getPrese());
								pcSQL = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, "+
							    "fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES ("+
							    String.format(Locale.getDefault(), "%d",gestorINVENTATRZ.siguienteID())+",?,"+ 
								oInvent.getiPrese()+ ","+	String.format(Locale.getDefault(), "%d",iCodInvTrz)+ ","+
								MdShared.floatToString(csTrazas.getInt(12),0)+ ","+ MdShared.floatToString(0f,4)+","+
							    MdShared.floatToString(csTrazas.getFloat(11),piDeciCan) + ",?,?,?,?,?)";
							    db.execSQL(pcSQL, new Object[]{oInvent.getcCodigo(), MdShared.LPAD(csTrazas.getString(4).trim(),20),
							    		csTrazas.getString(5), csTrazas.getString(6), csTrazas.getString(7), csTrazas.getString(8)});
					  		} while (csTrazas.moveToNext());
						}
						} finally {
							csTrazas.close();
						}
						// The buffer is emptied once its rows are copied, so they cannot be saved
						// twice.
						db.delete("TmpONE", null, null);
					}
				}
			} else {
				pcSQL = "UPDATE Inventa SET fdInvUnd = " + MdShared.floatToString(oInvent.getdUnd(),0) + ", "+
				"fdInvCan = "	 + MdShared.floatToString(oInvent.getdCan(),piDeciCan) + ", "+
				"fcInvFecha = ? "+ 
				"WHERE fcInvArti = ? AND fiInvPress = "+oInvent.getiPrese();
				db.execSQL(pcSQL, new Object[]{oInvent.getcFecha(), oInvent.getcCodigo()});	
				// TRZ
				if (oArticulo.getTrz().trim().equals("1")) {
					// The update path appends new InvTRZ rows without removing the ones already
					// stored for this article.
					if (!pcShTipoTRZ.trim().equals("0")) {
						pcSQL="SELECT * FROM TmpONE ORDER BY fiONE_ind";
						Cursor csTrazas = db.rawQuery(pcSQL, null);
						try {
						if (csTrazas.moveToFirst()) {
					  		do {
					  			int iCodInvTrz 	= gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(),oArticulo.getPrese());
								pcSQL = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, "+
								    	"fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES ("+
										String.format(Locale.getDefault(), "%d",gestorINVENTATRZ.siguienteID())+",?,"+ 
										oInvent.getiPrese()+ ","+	String.format(Locale.getDefault(), "%d",iCodInvTrz)+","+
										MdShared.floatToString(csTrazas.getInt(12),0)+ ","+ MdShared.floatToString(0f,4)+","+
										MdShared.floatToString(csTrazas.getFloat(11),piDeciCan) + ",?,?,?,?,?)";
								db.execSQL(pcSQL, new Object[]{oInvent.getcCodigo(), MdShared.LPAD(csTrazas.getString(4).trim(),20),
										csTrazas.getString(5), csTrazas.getString(6), csTrazas.getString(7), csTrazas.getString(8)}); 
							} while (csTrazas.moveToNext());
						}
						} finally {
							csTrazas.close();
						}
						db.delete("TmpONE", null, null);
					}
				}
			}
			return true;
		} catch (Exception e) {
			AvisoYN("ERROR (GrabaLinea)", e.getMessage(), getActivity());
			return false;
		}
	}

	private boolean ReGrabaLinea(Inventa oInvent, int indbfdb, boolean plBorrarTrz) {
		// Acts only when a row already exists; otherwise it returns true without writing anything.
		// It deletes the Inventa rows for the code and presentation, and also deletes InvTRZ rows
		// when the TRZ type is not "0" and plBorrarTrz is set. It then inserts a fresh row with a
		// new id and copies the TmpONE buffer as GrabaLinea does.
		Cursor csLinea;
		int iCodigo;
		String pcSQL;
		boolean plExisteLin=false;
		try {
			pcSQL="SELECT * FROM INVENTA WHERE fcInvArti = ?"+ 
					" AND fiInvPress = "+oInvent.getiPrese();
			csLinea= db.rawQuery(pcSQL, new String[]{oInvent.getcCodigo()});
			if (csLinea.moveToFirst()) {
		  		do {
		  			iCodigo = csLinea.getInt(0);
		  			plExisteLin=true;
		  		} while (csLinea.moveToNext());
			}
			csLinea.close();
			if (plExisteLin) {
				pcSQL="DELETE FROM Inventa "+	"WHERE Inventa.fcInvArti = ?"+ 
	    	    " AND Inventa.fiInvPress = "+String.format(Locale.getDefault(), "%d",oInvent.getiPrese());
				db.execSQL(pcSQL, new Object[]{oInvent.getcCodigo()});
				if (!pcShTipoTRZ.trim().equals("0")) {
					if (plBorrarTrz) {
						// The presentation is written with three digits here, so 7 becomes "007".
						pcSQL="DELETE FROM InvTRZ "+	"WHERE InvTRZ.fcTrzCodigo = ?"+ 
	    	    		" AND InvTRZ.fiTrzPress = "+String.format(Locale.getDefault(), "%03d",oInvent.getiPrese());
						db.execSQL(pcSQL, new Object[]{oInvent.getcCodigo()});
					}
				} 
				iCodigo = gestorINVENTA.siguienteID();
				pcSQL = "INSERT INTO Inventa(fiInv_Ind, fcInvArti, fiInvPress, fdInvUnd, fdInvCan, fcInvFecha, fiSiInven ) VALUES ("+
					String.format(Locale.getDefault(), "%d", iCodigo) + ",?,"+ oInvent.getiPrese() +","+
					MdShared.floatToString(oInvent.getdUnd(),0)+ ","+ MdShared.floatToString(oInvent.getdCan(),piDeciCan)+","+
					"?" +","+ 1 + ")";
				db.execSQL(pcSQL, new Object[]{oInvent.getcCodigo(), oInvent.getcFecha()});
				//TRZ
				if (oArticulo.getTrz().trim().equals("1")) {
					if (!pcShTipoTRZ.trim().equals("0")) {
						Cursor csTrazas;
						pcSQL="SELECT * FROM TmpONE ORDER BY fiONE_ind";
						csTrazas= db.rawQuery(pcSQL, null);
						if (csTrazas.moveToFirst()) {
					  		do {
					  			int iCodInvTrz 	= gestorINVENTATRZ.LineaNEXT(oArticulo.getCodigo(),oArticulo.getPrese());
								pcSQL = "INSERT INTO InvTRZ(fiITrz_Ind, fcTrzCodigo, fiTrzPress, fiTrzNum, fdTrzUnd, fdTrzSinMulti, fdTrzCan, "+
							    "fcTrzLote, fcTrzFecCad, fcTrzFecCon, fcTrzFecEnv, fcTrzFecFab) VALUES ("+
							    String.format(Locale.getDefault(), "%d",gestorINVENTATRZ.siguienteID())+",?,"+ 
								oInvent.getiPrese()+ ","+	String.format(Locale.getDefault(), "%d",iCodInvTrz)+","+
								MdShared.floatToString(csTrazas.getInt(12),0)+ ","+ MdShared.floatToString(0f,0)+","+
							    MdShared.floatToString(csTrazas.getFloat(11),piDeciCan) + ",?,?,?,?,?)";
							    db.execSQL(pcSQL, new Object[]{oInvent.getcCodigo(), MdShared.LPAD(csTrazas.getString(4).trim(),20),
							    		csTrazas.getString(5), csTrazas.getString(6), csTrazas.getString(7), csTrazas.getString(8)}); 
					  		} while (csTrazas.moveToNext());
						}
						csTrazas.close();
						db.delete("TmpONE", null, null);
					}
				}
			}
			return true;
		} catch (Exception e) {
			AvisoYN("ERROR (ReGrabaLinea)", e.getMessage(), getActivity());
			return false;
		}
	}
	
	private void Cancelar() {
		// An empty article field ends the document: the database is closed and the activity
		// finishes. Otherwise the fields, flags, barcode group and TmpONE buffer are reset, and
		// focus returns to the article field because piFoco is set to 1 just before PonerFoco.
		if (etArticulo.getText().toString().trim().equals("")) FinDOCU();	
		else {
			etArticulo.setText("");
			etPrese.setText("000");
			etPrese.setFocusable(false);
			tvDescripcion.setText(""); 
			tvRes.setText("");
			tvTacto.setText("");
			plEAN = false;
			plYaArti = false;
			piFoco=1;
			plBarras=false;
			pcAgruBarras="";
			// Acero detalle buffer multimaterial
			gestorONE.Acerado();
			oTmpONE=null;
			PonerFoco();
		}
	}
	
	/**
	 * Callback the host activity must provide. PintamosLinea is called with 111 and the open
	 * database after requestCode 3 returns.
	 */
	public interface PintarListener {
		public void PintamosLinea(int pcodiResp, SQLiteDatabase db);
		public void MoveraSRCD();

	}
	PintarListener mCallback;
	
	//Lee EANS
	private void LeidoScan(String pcEAN) {
		// Dispatches by length. More than 15 characters opens the EAN dialog. Exactly 8, 12, 13 or
		// 14 is looked up in CODBARR. Any other length, such as 10 or 15, is cleared without a
		// message.
		int iLongCadena=pcEAN.length();
		if (iLongCadena>15)	DialogoEAN(pcEAN); 
		else {
			if ((iLongCadena==13)||(iLongCadena==8)||(iLongCadena==14)||(iLongCadena==12)) LeeBarras(pcEAN); 
			else {
				etArticulo.setText("");
				etArticulo.requestFocus(); 
			}
		}
	}
	
	private void LeeBarras(String pcEAN) {
		Cursor cs;
        String pcArticulo="",pcPres,pcSQL;
        int iLeidos=0,iPress=0;
		try {
			// The barcode is left-padded to 15 so it matches the stored fcBarrCod values.
			pcAgruBarras="";
			pcPres=pcEAN;
			pcEAN=MdShared.LPAD(pcPres,15);
			pcSQL="SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
				cs= db.rawQuery(pcSQL,new String[]{pcEAN});
				if (cs.moveToFirst())
				{
			  		do
			  		{
			  			// Each match overwrites the article, presentation and group, so with a
			  			// single match these hold that row's values.
			  			pcArticulo = cs.getString(2); 
		  				iPress = cs.getInt(3);
		  				pcAgruBarras = cs.getString(4);
			  			iLeidos++;
			  		}
			  		while(cs.moveToNext());
				}
				cs.close();
				// No match gives an error. One match goes to LocalizadoArt with a three-digit
				// presentation (2 becomes "002"). More than one lets the user choose in
				// DialogoBarras.
				if (iLeidos==0) {
					DialogoAviso("", "Artículo inexistente", "",false);
					Limpia();
				} else {
					if (iLeidos>1) EligeDialogoBarras(pcEAN);
					else LocalizadoArt(pcArticulo,String.format(Locale.getDefault(), "%03d",iPress));
				}
		} catch (Exception e) {
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
		}		
	}

	private void EligeDialogoBarras(String pcEAN) {
		// Gets the padded barcode and the agent's WS value. setDevolver receives the choice.
		plTesteandoEAN=true;
		BarrDialogo = new DialogoBarras();
		BarrDialogo.mListener = this;
		BarrDialogo.setCancelable(false);
		BarrDialogo.db 			= db;
		BarrDialogo.pcBarras	= pcEAN;
		BarrDialogo.pcUsuVARSW	= oAgente.getcVarWS(); 
		BarrDialogo.show(getFragmentManager(), "");
	}
	
	@Override
	public void setDevolver(String pcOpcion, String pcCodA, String pcPres) {
		// "Y" with a non-empty code opens that article; anything else clears the screen. The
		// dialog is dismissed either way.
		plTesteandoEAN=false;
		if ((pcOpcion.trim().equals("Y"))&&(!pcCodA.trim().equals(""))) {
			LocalizadoArt(pcCodA, pcPres);
		} else Limpia(); 
		BarrDialogo.dismiss();
	}

	private void LocalizadoArt(String pcCodA, String pcPres)
	{
		try {
			pcCodArt	= pcCodA;
			pcPrese		= pcPres;
			// plBarras tells the line dialog that the article came from a barcode, together with
			// the pcAgruBarras set during the barcode lookup.
			plBarras=true;
			if (leeArt(pcCodArt, pcPrese)) {
				if (TestArticulo()) {
					PintaArticulo();
					DialogoLin(false);
				} else Limpia();
			} else {
				DialogoAviso("", "Artículo inexistente", "",false);
				Limpia();
			}
		} catch (Exception e)
		{
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}


	//Genereales bases datos
	private void CargaGestores() {
		// Every gestor wraps the same db, so they must be rebuilt whenever AbrirBD creates a new
		// connection.
		gestorGEN 			= new GestorGeneral(db); 
		gestorAGE 			= new GestorAgente(db);
		gestorART 			= new GestorArt(db); 
		gestorAUDI 			= new GestorAuditoria(db);
		gestorINVENTA 		= new GestorInventa(db); 
		gestorINVENTATRZ 	= new GestorInventaTRZ(db); 
		gestorALMA 			= new GestorAlmacen(db);
		gestorONE 			= new GestorTmpONE(db);
	}
	
	private boolean CargaGenerales() {
		try {
			// Success means only that no exception was thrown; a null result is not checked here.
			oGeneral = gestorGEN.leeGeneral() ;
			return true; 
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private boolean CargaAgente() {
		try {
			// The agente code comes from generales. A null result makes onCreateView close the
			// screen.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			return (oAgente != null ); 
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return false;
	}

	public void DeleteCataPosi() {
		SharedPreferences prefs =getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
		// Removes the stored catalogue position and filters so the next catalogue opens at its
		// start.
		prefs.edit().remove("division").remove("familiaArt").remove("subfamiliaArt")
			.remove("Filtro").remove("SubFiltro").remove("posiArt")
			.remove("divCata").remove("famCata").remove("subfCata")
			.remove("posiCata").commit();
	}

		
	public void leeParametros() {
		SharedPreferences prefs=getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
		// A missing MaxUV preference counts as true.
		plCalMaxUV=prefs.getBoolean("MaxUV", true);
	}
	
	public void DialogoAviso(String pcTitulo,String pcTexto1,String pcTexto2,boolean plSiNo){
		try
		{
			// With plSiNo, the handler throws when a Yes or No button posts to it, which ends the
			// nested Looper.loop below and makes the call block until the user answers. Every call
			// in this class passes false, so it returns at once and only the Aceptar button is
			// shown.
			if (plSiNo) {
			handler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
	       			throw new RuntimeException();
	       	}
	        });
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		//Creamos el objeto customdialog
		customDialog = new Dialog(this.getActivity(),R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		//Indicamos a nuevo layout que "rellene" el custom dialog
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(pcTitulo);
		TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMsj1.setText(pcTexto1); 
		TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2); 
		tvMsj2.setText(pcTexto2);
		LinearLayout lyBtYn = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lyBtAceptar = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		tvMsj1.setText(pcTexto1);
		if (!plSiNo) {
			lyBtYn.setVisibility(View.GONE);
			lyBtAceptar.setVisibility(View.VISIBLE);
		} else {
			lyBtYn.setVisibility(View.VISIBLE);
			lyBtAceptar.setVisibility(View.GONE);
		}
		Button btNo = (Button)customDialog.findViewById(R.id.btNo);
		btNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FrmInvEnt.this.plResul=false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		Button btSi = (Button)customDialog.findViewById(R.id.btSi);
		btSi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FrmInvEnt.this.plResul=true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		//Controlamos el boton
		Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
		btAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				customDialog.dismiss();
				// Single-button mode returns focus to the field chosen by piFoco.
				PonerFoco();
			}
		});
		//Mostramos el Dialogo
		customDialog.show();
		if (plSiNo) {
			try{Looper.loop();	}  //Loop 
			catch(RuntimeException e2){ customDialog.dismiss();	}
		}
		}catch (Exception e) { customDialog.dismiss(); }
	}

	public void Aviso(String pcTitulo,String pcMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// An empty title is replaced by a fixed default title.
		if (pcTitulo.trim().equals("")) builder.setTitle("Teradroid (Empresa Demo)");
		else builder.setTitle(pcTitulo);
		builder.setMessage(pcMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
				PonerFoco();
			}
		});
		AlertDialog alert11 = builder.create();
		alert11.show();
	}
	
	public boolean AvisoYN(String pcTitulo, String pcMensaje, Context pContext)
	{
		// Created on the calling thread, which must be the main thread. Its handler throws in
		// order to leave the Looper.loop started below.
		Handler handler = new Handler() { //Handler que corta el bucle modal
			@Override
	        public void handleMessage(Message msg)
	        {
	          //sale de Looper.loop()
	          throw new RuntimeException();
	        }
	   }; 
	    AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
		builder.setTitle(pcTitulo);
		builder.setMessage(pcMensaje);
		// Either button stores the answer in plResul and posts to the handler. The exception ends
		// the nested loop, and AvisoYN then returns plResul.
		builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		    		plResul=true; 
		      	  handler.sendMessage(handler.obtainMessage());
			}
		});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		    		plResul=false; 
      	  		handler.sendMessage(handler.obtainMessage());
			}
		});
		builder.show();  
		try{Looper.loop();	}  //Loop
	   	catch(RuntimeException e2){ }
        return plResul; 
	}
	
	private void CerrarActivity(String pcMsg) {
		// Marks the screen as closing. The activity finishes only when the user presses the
		// button, and only if it is still attached.
		plCerrado=true;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Teradroid (Empresa Demo)");
		builder.setMessage(pcMsg);
		builder.setCancelable(false);
		builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Activity oActi = getActivity();
				if (oActi != null) oActi.finish();
			}
		});
		builder.create().show();
	}
	
	private void PonerFoco() {
		// 2 restores the presentation field; 1 and any other value restore the article field.
		switch (piFoco) {
		case 1:
			etArticulo.requestFocus();
			break;
		case 2:
			etPrese.requestFocus();
			break;
		default:
			etArticulo.requestFocus();
		}
	}

	public boolean AbrirBD() {
		try {
			// Creates a new helper each time, so a reopen after Salida gets a fresh writable
			// connection.
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show(); 
			return false;
		}
    	return true;
	}
	
	private int StringToInteger(String pcValor) {
		try {
			// A comma becomes a dot, so "1,5" turns into "1.5", which parseInt rejects, giving 0.
			// "12" gives 12.
			pcValor = pcValor.trim().replace(",",".");
			return Integer.parseInt(pcValor);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	@Override
	public void setOnFINSubmitListener(boolean plWs) {
		// Only a true value is recorded; false leaves plKEY unchanged.
		if (plWs) {
			plKEY = true; 
		}
	}

	private void TestMENU() { 
	}

	@SuppressWarnings("EmptyMethod")
	public static void onBackPressed() {
	}

    /**
     * Opens an existing line for editing. It reads the Inventa row and the article with a
     * three-digit presentation (4 becomes "004"), tests it, and opens the line dialog with
     * plModifica true. Each failure shows a message and cancels.
     */
    public void Modifica(String codigo, int presenta) {
		try {
			oInventa = gestorINVENTA.leeInventa(codigo,presenta);
			if (oInventa != null) {
				oArticulo = gestorART.leeArt(codigo,String.format(Locale.getDefault(), "%03d",presenta),plCalMaxUV);
				if (oArticulo != null) {
					pcCodArt = oArticulo.getCodigo();
					pcPrese = String.format(Locale.getDefault(), "%03d",oArticulo.getPrese());
					if (TestArticulo()) {
						PintaArticulo();
						DialogoLin(true);
					} else {
						Aviso("Modificación de linea", "Test Artículo erróneo");
						Cancelar();
					}
				} else {
					Aviso("Modificación de linea", "Objeto Artículo erróneo");
					Cancelar();
				}
			} else {
				Aviso("Modificación de linea", "Objeto Linea erróneo");
				Cancelar();
			}
		} catch (Exception e) {
			Aviso("Error",e.getMessage());
		}
	}
	
	private void FinDOCU() { Salida(); }
	
	private void Salida() {
		// Closes the connection and the helper before finishing. onActivityResult reopens the
		// database if the fragment is used again after this.
		if (db != null) db.close();
		myBDAdapter.close();
		getActivity().finish();
	}

}
