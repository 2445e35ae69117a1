package quaritix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorTmpInv;
import quaritix.bbdd.GestorTmpONE;
import quaritix.bbdd.GestorTmpXml;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.PedidosCab;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

/**
 * Fragment for entering document lines by article code and presentation. It receives the results
 * of the dialogs and activities it launches, and reports the WS existence check.
 */
public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener,
WSComprobarExiPed.AsyncResponse {

	Button btnOK, btnFicha;
	EditText etPrese;
	AutoCompleteTextView etArticulo;
	private SQLiteDatabase db;

	private GestorTmpXml gestorTMPXML;
	private GestorTmpONE gestorONE;
	private GestorTmpInv gestorTMPINV;
	private GestorPedCAB gestorPEDCAB;

	private Agente oAgente;
	private PedidosCab oPedidosCab;
	private General oGeneral;

	PintarListener mCallback;
	/**
	 * These are static, so every instance of this fragment shares the current document key.
	 */
	private static String pcShPedido, pcShSerie, pcShEmisor;
	private static float pdShNumero;
	private static int piShEjer, piShCentro;

	private String pcCodArt, pcPrese, pcCli;
	private int piFoco, piRDocActual, piDE, piCanCata, piDeciCan;
	private boolean plYaArti, plPulsaOK, plResul, plArrastra, plCancela, plShVentaCata, plPulCatalo, plImprimir;
	private String pcShURL,pcshEmpresa, pcshDelegacion,pcBloqueo, pcDos;
	private boolean plShCatalogo,plTesteandoEAN;
	ActivityResultLauncher<Intent> ReturnNoti;

	/**
	 * Runs the catalogue line dialog with the quantity in piCanCata while a non-cancellable
	 * progress dialog blocks the screen.
	 */
	private class Hilo2 extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			progress2.setTitle("leyendo informaciï¿½n....");
			progress2.setMessage("Por favor espere.......");
			progress2.setCancelable(false);
			progress2.setIndeterminate(true);
			progress2.show();
		}
		@Override
		protected Integer doInBackground(String... params) {
			DialogoLinCata("","",0,0,piCanCata);
			return null;
		}
		@Override
		protected void onPostExecute(Integer resp) {
			progress2.dismiss();
		}
	}

	/**
	 * Losing focus and pressing Enter both lead to the same checks: leeArt, then TestArticulo,
	 * then PintaArticulo and ComprobarArt. Keep the copies in step.
	 */
	public void eventosEDIT() {
		// inicializa todos los eventos escucha de edittext
		etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				try {
					// While plArrastra is set through ArrasTrado, focus changes on the article
					// field are ignored.
					if (!plArrastra) {
						// Gaining focus, a pending plYaArti, or an empty field only records the
						// focus. Validation runs only when focus leaves a field with text.
						if (arg1 || plYaArti
								|| etArticulo.getText().toString().trim().equals("")) {
							piFoco = 1;
							plYaArti = false;
							if (etArticulo.getText().toString().trim().equals("")) {
								gestorONE.Acerado();
								if (!FrmStart.lshEan) {
									// When character 6 of getPlus is "0", the numeric phone keypad
									// is used. getPlus must be at least 7 characters long, or the
									// catch below shows a toast.
									if (oGeneral.getPlus().substring(6, 7).equals("0")) {
										etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
										etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE);
									} else {
										etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
									}
								} else {
									etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
									if (oGeneral.getPlus().substring(6, 7).equals("0")) {
										etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE);
									}
								}
							}
						} else {
							if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
								if (TienePrese(etArticulo.getText().toString())) {
									{
										etPrese.setFocusableInTouchMode(true);
										etPrese.setFocusable(true);
										etPrese.requestFocus();
									}
								} else {
									etPrese.setFocusable(false);
									// Articles without presentations always use "000".
									etPrese.setText("000");
									pcCodArt = etArticulo.getText().toString();
									pcPrese = etPrese.getText().toString();
									plPulsaOK = false;
									if (TestArticulo()) {
										PintaArticulo();
										ComprobarArt(pcShPedido, pcCodArt, StringToInteger(pcPrese), "", "", 0, 0);
									} else {
										Limpia();
									}
								}
							} else {
								// articulo con presentaciones: el foco pasa a la presentacion
								if (etPrese.getText().toString().equals("000") && TienePrese(etArticulo.getText().toString())) {
									etArticulo.setNextFocusDownId(R.id.etPrese);
								} else {
									// No "not found" warning is shown while an EAN is being
									// tested.
									if(!plTesteandoEAN) {
										DialogoAviso("", "Articulo inexistente", "", false);
										Limpia();
									}
								}
							}
						}
					}
				} catch (Exception ex) {
					Context context = arg0.getContext();
					Toast toast = Toast.makeText(context, "etArticulo " + ex.getMessage(), Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
		etArticulo.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				try {
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)
							&& !etArticulo.getText().toString().trim().equals("")) {
						if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
							if (TienePrese(etArticulo.getText().toString())) {
								{
									etPrese.setFocusableInTouchMode(true);
									etPrese.setFocusable(true);

									etPrese.requestFocus();
								}
							} else {
								etPrese.setFocusable(false);
								etPrese.setText("000");

								pcCodArt = etArticulo.getText().toString();
								pcPrese = etPrese.getText().toString();
								plPulsaOK = false;
								if (TestArticulo()) {
									PintaArticulo();
									ComprobarArt(pcShPedido, pcCodArt, StringToInteger(pcPrese), "", "", 0, 0);
								} else {
									Limpia();
								}
							}
						} else {
							// articulo con presentaciones: el foco pasa a la presentacion
							if (TienePrese(etArticulo.getText().toString())) {
								etArticulo.setNextFocusDownId(R.id.etPrese);
								etPrese.setFocusableInTouchMode(true);
								etPrese.setFocusable(true);
								etPrese.requestFocus();
							} else {
								// A code longer than 7 characters that is not an article is
								// handled as a scanned barcode.
								if (etArticulo.getText().toString().trim().length() > 7) {
									LeidoScan(etArticulo.getText().toString().trim());
								} else {
									DialogoAviso("", "Articulo inexistente", "", false);
									Limpia();
								}
							}
						}
						// Returning true consumes Enter, so the default focus move does not run
						// after the handling above.
						return true;
					}
				} catch (Exception ex) {
					Context context = v.getContext();
					Toast toast = Toast.makeText(context, "etArticulo " + ex.getMessage(), Toast.LENGTH_LONG);
					toast.show();
				}
				return false;
			}
		});
		etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Posted so the keyboard request runs after the focus change has finished.
				etPrese.post(new Runnable() {
					@Override
					public void run() {
						((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
					}
				});
				if (arg1 || plYaArti || etArticulo.getText().toString().trim().equals("")) {
					piFoco = 2;
					plYaArti = false;
				} else {
					if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
						pcCodArt = etArticulo.getText().toString();
						pcPrese = etPrese.getText().toString();

						if (TestArticulo()) {
							PintaArticulo();
							ComprobarArt(pcShPedido, pcCodArt, StringToInteger(pcPrese), "", "", 0, 0);
						} else {
							Limpia();
						}
					} else {
						DialogoAviso("", "Articulo inexistente", "", false);
						Limpia();
					}
				}
			}
		});
		etPrese.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)
						&& !etArticulo.getText().toString().trim().equals("")) {
					if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
						pcCodArt = etArticulo.getText().toString();
						pcPrese = etPrese.getText().toString();
						// presentacion a tres digitos rellenando de 0
						etPrese.setText(String.format(Locale.getDefault(), "%03d", StringToInteger(pcPrese)));

						if (TestArticulo()) {
							PintaArticulo();
							ComprobarArt(pcShPedido, pcCodArt, StringToInteger(pcPrese), "", "", 0, 0);
						} else {
							Limpia();
						}
					} else {
						DialogoAviso("", "Articulo inexistente", "", false);
						Limpia();
					}
					return true;
				}
				return false;
			}
		});
	}

	public void ArrasTrado(boolean parras) {
		plArrastra = parras;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A result can arrive after the database was closed, and every branch below may use
			// db.
			if (!db.isOpen()) {
				AbrirBD();
			}
			if (requestCode == 3) {
				mCallback.PintamosLinea(111, db);
			} else if (resultCode == 2) {// lote promocional
				CargaLotesProm(data.getExtras().get("codigo").toString(), data
						.getExtras().get("descripcion").toString(), data
						.getExtras().get("ext").toString(), data.getExtras()
						.get("cantidad").toString());
				mCallback.PintamosLinea(111, db);
			}else if (requestCode == 5 && resultCode == 8) {
				pcCodArt = data.getExtras().get("codigo").toString();
				if (pcCodArt.trim().equals("FIN")) {
					if (oAgente.getcVarWS() != null) {
						// Characters 14 and 15 of getcVarWS turn on the existence check for
						// orders. The string must be at least 16 characters after trim.
						if (oAgente.getcVarWS().trim().substring(14, 15).equals("1") && oPedidosCab.getDocDoc().trim().equals("Pedido")) {
							if (!oAgente.getcVarWS().trim().substring(15, 16).equals("0")) {
								if (mCallback.ObtenerLineas().size() > 0) {
									LeerLineasPedLin2();
								} else {
									DialogoWSExis("AVISO", "No hay lineas ", "", false,false);
									FinDOCU();
								}
							} else {
								FinDOCU();
							}
						} else {
							FinDOCU();
						}
					} else {
						FinDOCU();
					}
				}else{
					if (pcCodArt.trim().equals("CONTINUA")) {
						Limpia();
					}
				}
			}else if ((requestCode == 4 || requestCode == 5) && resultCode == -1) {
				pcCodArt = data.getExtras().get("codigo").toString();
				pcPrese = data.getExtras().get("prese").toString();
				if (leeArt(pcCodArt, pcPrese)) {
					if (TestArticulo()) {
						PintaArticulo();
						ComprobarArt(pcShPedido, pcCodArt,StringToInteger(pcPrese), "", "", 0, 0);
					} else {
						Limpia();
					}
				} else {
					DialogoAviso("", "Articulo inexistente", "", false);
					Limpia();
				}
			}else if (requestCode == 1 && resultCode == -1) {
				pcCodArt = data.getExtras().get("codigo").toString();
				pcPrese = data.getExtras().get("prese").toString();
				if (leeArt(pcCodArt, pcPrese)) {
					if (TestArticulo()) {
						PintaArticulo();
						ComprobarArt(pcShPedido, pcCodArt,StringToInteger(pcPrese), "", "", 0, 0);
					} else {
						Limpia();
					}
				} else {
					DialogoAviso("", "Articulo inexistente", "", false);
					Limpia();
				}
			} else if (requestCode == 666) {
				String resultado = "";
				if(data!=null){
					resultado = data.getStringExtra("Resultado");
				}
				// A missing Intent leaves resultado empty, which takes the abort path.
				if (resultado.trim().equals("OK")) {
					Barajea();
					// Traceability differences block closing only when getPenTRZ is "0". A
					// non-empty pcBloqueo also cancels.
					if(AcumDifeTRZ(false) && oPedidosCab.getPenTRZ().trim().equals( "0")) {
						AvisoPARA("", "Diferencias en Trazabilidad", "");
						plCancela = true;
						Cancelar();												
					}else{
						if(!pcBloqueo.trim().equals("")){
							AvisoPARA("", pcBloqueo, "");
							plCancela = true;
							Cancelar();
						}else{
							YesFinal2();
						}
					}
				} else {
					AvisoPARA("", "Diferencias en Trazabilidad", "Proceso abortado");
					// A copy is saved before the document is cancelled.
					gestorTMPXML.GuardaCopiaX(piDeciCan);
					plCancela = true;
					Cancelar();
				}
			} else if (requestCode == 777) {
				if (btnFicha.getVisibility() == View.VISIBLE) {
					AbrirFicha();
				} else {
					// Lanzamos el activity para mostrar las notificaciones
					if (TieneNotifica()) {
						Intent intent = new Intent(getActivity(), FrmNotificaciones.class);
						intent.putExtra("pcShURL", pcShURL);
						intent.putExtra("pcPantalla","FrmLineas");
						intent.putExtra("pcCliente",pcCli);
						// pcshEmpresa and pcshDelegacion must be numeric. Otherwise parseInt
						// throws into the catch below.
						intent.putExtra("piEmpresa",Integer.parseInt(this.pcshEmpresa));
						intent.putExtra("piDelegacion",Integer.parseInt(this.pcshDelegacion));
						intent.putExtra("piEjercicio",piShEjer);
						intent.putExtra("piDE",piDE);
						intent.putExtra("piAge",oAgente.getCodigo());
						intent.putExtra("plAutomati",true);
						ReturnNoti.launch(intent);
					}
				}
			} else if (requestCode == 88) {
				// Prints only if requested and nothing is pending traceability. Salida runs in
				// both cases.
				if(plImprimir && oPedidosCab.getPenTRZ().trim().equals("0")){
					Impresion();
				}
				Salida();
			} else if (requestCode == 78) {
				if (data != null) {
					// recogemos datos y ponemos el articulo
					String shArt = data.getExtras().getString("art");
					int piPres = (int) data.getExtras().getInt("prese");

					// 1000 is returned for "no presentation". etPrese is only overwritten when the
					// value is nonzero.
					if (piPres == 1000) {
						piPres = 0;
					}
					etArticulo.setText(shArt.toString());
					if (piPres != 0) {
						etPrese.setText(String.valueOf(piPres));
					}
					// Simulates the OK button so the chosen article goes through the normal entry
					// path.
					btnOK.performClick();
				}
			} else if (requestCode == 90) {
				SalidaFINAL();
			} else if (requestCode == 6) {
				if(gestorTMPINV.Hay()){
					plShVentaCata = false;
					plPulCatalo = true;

					// Only the first TmpInv row is used. piCanCata is set to 1 and then replaced
					// by INVCan.
					Cursor cur = db.rawQuery("SELECT INVArt, INVPress, INVCan FROM TmpInv",null);
					if (cur.moveToFirst()) {
						piCanCata = 1;
						pcCodArt = cur.getString(0);
						pcPrese = String.valueOf(cur.getInt(1));
						piCanCata = cur.getInt(2);
						
						if (leeArt(pcCodArt, pcPrese)) {
							if (TestArticulo()) {
								new Hilo2().execute();
							} else {
								Limpia();
							}
						} else {
							Limpia();
						}
					}
					cur.close();
				}else{
					pulsadoCatalogo();
					if(plShCatalogo){
						if (leeArt(pcCodArt, pcPrese)) {
							if (TestArticulo()) {
								PintaArticulo();
								ComprobarArt(pcShPedido, pcCodArt, StringToInteger(pcPrese), "", "", 0, 0);
							} else {
								Limpia();
							}
						} else {
							Limpia();
						}
					}	
				}
			} else if (requestCode == 68) {
				if (resultCode == Activity.RESULT_OK) {
					// si hemos seleccionado el agrupador
					CargaAgruProm(data.getExtras().get("AgCod").toString(),data.getExtras().get("AgNom").toString());
					mCallback.PintamosLinea(111, db);
				}
			} else {
				pulsadoCatalogo();
				if(plShCatalogo){
					if (leeArt(pcCodArt, pcPrese)) {
						if (TestArticulo()) {
							PintaArticulo();
							ComprobarArt(pcShPedido, pcCodArt, StringToInteger(pcPrese), "", "", 0, 0);
						} else {
							Limpia();
						}
					} else {
						Limpia();
					}
				}
			}
			// Checked after the chain above, so this runs in addition to any branch that matched
			// the same requestCode.
			if (requestCode == piRDocActual && resultCode == -1) {
				int si = data.getExtras().getInt("Forpag");
				// Actualizo
				gestorPEDCAB.ActuFormaPago(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero, si);

				oPedidosCab.setForPago(si);
			}
			// Also independent of the chain above.
			if(requestCode==7){

				String pcDoc;
				boolean plEntro=true;
				pcDoc=oPedidosCab.getDocDoc();
				if(!pcDos.trim().equals("1")){
					// Print flags in getIMP: when pcDos is "1", positions 4 (orders) and 5
					// (invoices and delivery notes) are used, otherwise positions 0 and 1. Other
					// document types keep plEntro true.
					if(pcDoc.trim().trim().equals("Pedido") && oAgente.getIMP().substring(0, 1).trim().equals("1")==false) plEntro=false;
					if((pcDoc.trim().trim().equals("Factura") || pcDoc.trim().trim().equals("Albaran")) && oAgente.getIMP().substring(1, 2).trim().equals("1")==false) plEntro=false;
				}else{
					if(pcDoc.trim().trim().equals("Pedido") && oAgente.getIMP().substring(4, 5).trim().equals("1")==false) plEntro=false;
					if((pcDoc.trim().trim().equals("Factura") || pcDoc.trim().trim().equals("Albaran")) && oAgente.getIMP().substring(5, 6).trim().equals("1")==false) plEntro=false;
				}
				//pregunto si quiere imprimir
				if(plEntro && oPedidosCab.getPenTRZ().trim().equals("0")){
					DialogoAviso("Impresion documento", "ï¿½Confirma Impresion?","",true);
					if(plResul){
						// Before printing, copies are tested only when the agent has a nonzero
						// copy count. Without printing, TesteaCopia always runs.
						if (oAgente.getNumCopia()!=0){
							TesteaCopia();
						}
						Impresion();
						Salida();
					}else{
						TesteaCopia();
						Salida();
					}
				}else{
					TesteaCopia();
					Salida();
				}
			}

		} catch (Exception ex) {
			Toast.makeText(getActivity(), "onActivityResult " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
