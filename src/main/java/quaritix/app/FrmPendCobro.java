/*
 * Presents one customer's outstanding documents for collection and records what the agent
 * collects. onCreate loads the general settings, agent and customer through LoadFrm. CargaPen then
 * rebuilds the temporary TmpCob table from Pcob and the existing Cobros rows, Llenalist binds
 * TmpCob to the list through TmpCobroAdapter, and Totaliza sums it. Row checkboxes, the per-line
 * PendCobroDialog, the payment breakdown screen and the promissory-note screen all edit TmpCob,
 * TmpPagCob and TmpPagares rather than the real tables, and CierraDialogo and onActivityResult
 * fold their results back in. Only GrabaFinal, reached from Grabar or the print button, checks the
 * breakdowns and replaces the Cobros and Pagares rows, after which the route's next visit and the
 * visit mark are updated. Every step shares the single SQLiteDatabase held in db.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import quaritix.adapters.IncilinAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorCobros;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.bbdd.GestorPagares;
import quaritix.bbdd.GestorTmpCob;
import quaritix.bbdd.GestorTmpPagCob;
import quaritix.bbdd.GestorTmpPagares;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.TmpCob;
import quaritix.uti.PendCobroDialog;
import quaritix.uti.ServicioGPS;

/**
 * Activity started with the extras Cliente, DE, NomF, NomC and Ruta. When it closes itself through
 * Salida it returns result code 3.
 */
public class FrmPendCobro extends Activity {

		int counter;

		BluetoothAdapter mBluetoothAdapter;
		BluetoothDevice mmDevice;
		BluetoothSocket mmSocket;
		InputStream mmInputStream;
		OutputStream mmOutputStream;
		Thread workerThread;
		byte[] readBuffer;
		int readBufferPosition;
		volatile boolean stopWorker;

		/**
		 * db is opened by AbrirBD and captured by every gestor built in CargaGestores. Salida
		 * closes it, and onActivityResult and CliActivos reopen it when they find it closed.
		 */
		private GestorBD myBDAdapter;
		private SQLiteDatabase db;

		private TextView txtCod, txtDE, txtNomF, txtNomC;
		private TextView txtTotPen, txtTotPag, txtTotEfe;
		private ListView lvPenCob;
		private Button btnOK,btnPrint,btnCancelar,btnPagare, btnDesglose;
		private CheckBox chkTodos, chKDE;
		private Spinner spDE;
		private LinearLayout lyDE;

		private GestorTmpCob gestorTMPCOB;
		private GestorTmpPagCob gestorTMPPAGCOB;
		private GestorTmpPagares gestorTMPPAGARES;
		private GestorPagares gestorPAGARES;
		private GestorCobros gestorCOBROS;
		private GestorCliente gestorCLI;
		private GestorGeneral gestorGEN;
		private GestorAgente gestorAGE;
		private GestorOrdRutas gestorORDRUT;
		private GestorAuditoria gestorAUDI;
		private GestorAuditoriaGPS gestorAUDIGPS;

		/**
		 * Shared cursor field reused by Totaliza, Llenalist and RellenaList, each of which closes
		 * it before returning, so a cursor from one call is not open during the next.
		 */
		private Cursor crTmp;
		/**
		 * Rebuilt by Llenalist and RellenaList each time the list is refreshed; the row checkbox
		 * listeners call notifyDataSetChanged on whatever adapter is current.
		 */
		private TmpCobroAdapter adapter;
		/**
		 * Shared "current row" used across several steps: the item click, CierraDialogo and
		 * ValidaPagares read or overwrite it, so ValidaPagares' single-document branch attaches
		 * notes to whichever row was loaded last.
		 */
		private TmpCob oTmpCob;
		private General oGeneral;
		private Cliente oCliente;
		private Agente oAgente;
		private Combo oCombo;

		/**
		 * Backing list handed to TmpCobroAdapter; it is cleared and refilled in place on every
		 * refresh rather than replaced.
		 */
		private final ArrayList<TmpCob> Lista_pencobro = new ArrayList<TmpCob>();
		/**
		 * pcCliEnvio is copied from the general SelCli setting in LoadFrm and selects the
		 * next-visit mode in GrabaNextVisita ("2" or "3").
		 */
		private String pcCodCli, pcNomF, pcNomC,pcCliEnvio;
		/**
		 * piSize counts the rows read by the last Llenalist or RellenaList and sizes
		 * itemSelection.
		 */
		private int piDE, piXXRuta, piSize;
		/**
		 * Totals shown in the footer, recomputed from TmpCob by Totaliza; pdTotCob also decides in
		 * Grabar whether printing is offered.
		 */
		private float pdTotPen,pdTotCob, pdTotEfe;
		/**
		 * Amount for a new promissory note, set by the pagaré button, the breakdown button and
		 * CierraDialogo. onActivityResult compares it with the sum held in TmpPagares when request
		 * 555 returns.
		 */
		private float pdTOTPagare;
		private boolean plVisDiaria, plshServicioGPS;
		/**
		 * plModifica marks unsaved edits for the print button's save step. plResul holds the
		 * answer of the last blocking DialogoAviso: true for Yes, false for No.
		 */
		private boolean plModifica, plResul;
		/**
		 * plCobModifica makes Abandonar ask before leaving. plCancelar tells DialogoAviso's Yes
		 * button that the question was the abandon confirmation, so it should exit.
		 */
		private boolean plCobModifica, plCancelar;
		private String pcMensaERR, pcVtoHasta;
		/**
		 * plSwUnoSolo makes ValidaPagares tie the notes to the single current row. plError is set
		 * by GrabaFinal when a breakdown does not add up. plSiDialogo lets a line click open only
		 * one PendCobroDialog at a time.
		 */
		private boolean plSwUnoSolo, plError, plSiDialogo;
		/**
		 * plUsuPagares enables the pagaré button and is passed to the line dialog. plAgeModiCob
		 * false locks rows already marked as collected.
		 */
		private boolean plUsuPagares, plAgeModiCob;
		private int picodResp;
		private String pcShLicencia;
		private Dialog customDialog = null;
		private Handler handler=null;
		/**
		 * One flag per list row, true for rows marked and fully collected. It is kept across
		 * recreation by onSaveInstanceState and onRestoreInstanceState.
		 */
		private boolean[] itemSelection;
		private final ArrayList<Combo> arrDE = new ArrayList<Combo>();
		private IncilinAdapter adapDE;
		private int piResulMensaje;
		/**
		 * Last payment breakdown entered in the line dialog. It is passed back to the breakdown
		 * screen as its starting values.
		 */
		private float pdAppsMovil,pdTarjeta,pdTalon,pdPagare,pdTransferencia,pdPicos,pdOtros;
		private String pcPagareNUM,pcPagareVto;
		private int piResulDesglose;
		/**
		 * TmpCob indexes of the rows ticked through their row checkbox, with no duplicates. The
		 * breakdown and pagaré flows read it, and it is cleared after their results and after each
		 * line dialog.
		 */
		private ArrayList<Integer> arChecks;
		public ServicioGPS ServGPS;

		protected void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			setContentView(R.layout.pantalla_pencobro);
			setTitle("Geti\u00f3n de cobros");
			plshServicioGPS = false;
			plCobModifica = false;
			plCancelar = false;
			plSwUnoSolo = false;
			plError = false;
			// Starts true so the first line click can open the dialog.
			plSiDialogo = true;
			plUsuPagares = false;
			plAgeModiCob = true;
			// Request codes for FrmMensaje (1) and FrmDesglosePago (6). onActivityResult matches
			// the breakdown code, while 555 is used for the promissory-note screen.
			piResulMensaje = 1;
			pdAppsMovil= 0;
			pdTarjeta=0;
			pdTalon=0;
			pdPagare=0;
			pdTransferencia=0;
			pdPicos=0;
			pdOtros=0;
			pcPagareNUM ="";
			pcPagareVto ="";
			piResulDesglose = 6;
			arChecks = new ArrayList<Integer>();

			// The launching intent must carry these extras, since getExtras() returns null when
			// there are none and the next line would then fail.
			Bundle bundle = getIntent().getExtras();
			pcCodCli = bundle.getString("Cliente");
			piDE = bundle.getInt("DE");
			pcNomF = bundle.getString("NomF");
			pcNomC = bundle.getString("NomC");
			piXXRuta = bundle.getInt("Ruta");

			txtCod = (TextView) findViewById(R.id.textView1);
			txtDE = (TextView) findViewById(R.id.textView4);
			txtNomF = (TextView) findViewById(R.id.textView5);
			txtNomC = (TextView) findViewById(R.id.textView6);
			txtTotPen = (TextView) findViewById(R.id.tvTotPen);
			txtTotPag= (TextView) findViewById(R.id.tvTotPag);
			txtTotEfe= (TextView) findViewById(R.id.tvTotEfe);
			lvPenCob = (ListView) findViewById(R.id.lvlineasCob);
			btnOK = (Button) findViewById(R.id.btnOK);
			btnPrint = (Button) findViewById(R.id.btnPrint);
				// Hidden at start; Totaliza shows it once something is collected and the agent's
				// IMP setting allows printing.
				btnPrint.setVisibility(View.GONE);
			btnCancelar = (Button) findViewById(R.id.btnCancelar);
			btnPagare = (Button) findViewById(R.id.btnPagare);
			btnDesglose = (Button) findViewById(R.id.btnDesglose);
			chkTodos = (CheckBox) findViewById(R.id.checkBox1);
			chKDE = (CheckBox) findViewById(R.id.chKDE);
			spDE = (Spinner) findViewById(R.id.spDE);
			lyDE = (LinearLayout) findViewById(R.id.lyDE);
			// Coomprobamos si el check esta activo
			chkTodos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox marca = (CheckBox) v;

					if (marca.isChecked()) {
						// Todos checkeados
						CargaPen();
						Llenalist();
						Totaliza();
					} else {
						// Todos descheckeados
						CargaPen();
						Llenalist();
						Totaliza();
					}
				}
			});

			// Pulsado "OK" -> Grabamos cobros leidos
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Grabar();
				}
			});

			//Pulsado Abandonar
			btnCancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(plCobModifica){
						plCancelar = true;
						DialogoAviso("Cobros Modificados", "Perderemos los Cobros Modificados",
								"\u00bfConfirma Abandonar?", true);
					} else {
						Salida();
					}

				}
			});

			//Pulsado "PRINT" -> imprimo
			btnPrint.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Imprimir();
					// Si hay modificaciones -> se graban hasta que se pulsa el boton "Imprimir"
					if(plModifica){
						GrabaFinal();
						if(plError){
							Intent intent = new Intent(getApplicationContext(), FrmMensaje.class);
							intent.putExtra("titulo", "AVISO");
							intent.putExtra("tv1", "El desglose de pagos no concuerda con el total de los documentos.");
							intent.putExtra("tv2", "");
							intent.putExtra("tv3", "");
							intent.putExtra("Ventana", "FrmPendCobro");
							startActivityForResult(intent, piResulMensaje);
						}else{
							CargaPen();
							GrabaNextVisita();
							MarcaVisita();
						}
						plModifica = false;
					}
				}
			});
			// Refused while TmpCob still has a row with fiApunte 1, that is, a note not yet
			// confirmed. Otherwise the collected amounts (column 9) of rows whose mark column 14
			// is "1" are summed with two-decimal rounding after each addition, and the note screen
			// opens only if some row is marked and fully collected and the sum is non-zero.
			btnPagare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pdTOTPagare =0;
					if (compruebaPagareSinCobrar()) {
						Cursor cursor;
						cursor = db.rawQuery("SELECT * FROM TmpCob", null);
						try {
							if (cursor.moveToFirst()) {
								do {
									if (cursor.getString(14).trim().equals("1")) {
										pdTOTPagare += cursor.getFloat(9);
										pdTOTPagare = MdShared.Redondea(pdTOTPagare, 2);
									}
								}
								while (cursor.moveToNext());
							}
							cursor.close();
						} catch (Exception e) {
							cursor.close();
						}
						if (CuentaChecked() != 0){
							if (pdTOTPagare != 0) {
								NewPagare(pdTOTPagare, "");
							}
						}else{
							Aviso("No existen documentos seleccionados.");
						}
					} else {
						Aviso("Debe de confirmar primero el pagar\u00e9 anterior");
					}
				}
			});

			// Adds the collected amount of each ticked row, for example 40.00 and 60.00 giving
			// 100.00, and opens FrmDesglosePago with that total as both the paid and cash amounts
			// plus the last breakdown. The result comes back under piResulDesglose and is applied
			// to every ticked row.
			btnDesglose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pdTOTPagare =0;
					for (int i =0;i<arChecks.size();i++ ){
						int piIndCob = arChecks.get(i);
						oTmpCob = gestorTMPCOB.leeInd(piIndCob);
						if (oTmpCob != null) {
							pdTOTPagare += oTmpCob.getCob();
							pdTOTPagare = MdShared.Redondea(pdTOTPagare, 2);
						}
					}
					if (arChecks.size()>0){
					Intent intent = new Intent(v.getContext(), FrmDesglosePago.class);
					intent.putExtra("pantCobro", true);
					intent.putExtra("btnPagare", false);
					intent.putExtra("multiple", true);
					intent.putExtra("pdPagado", pdTOTPagare);
					intent.putExtra("pdEfectivo", pdTOTPagare);
					intent.putExtra("pdAppsMovil", pdAppsMovil);
					intent.putExtra("pdTarjeta", pdTarjeta);
					intent.putExtra("pdTalon", pdTalon);
					intent.putExtra("pdPagare", pdPagare);
					intent.putExtra("pdTransferencia", pdTransferencia);
					intent.putExtra("pdPicos", pdPicos);
					intent.putExtra("pdOtros", pdOtros);
					intent.putExtra("pcPagareNUM", pcPagareNUM);
					intent.putExtra("pcPagareVto", pcPagareVto);
					intent.putExtra("pcCliente",oCliente.getCodigo());
					intent.putExtra("piDeCli",oCliente.getDE());
					startActivityForResult(intent, piResulDesglose);
					}
					else{
						Aviso("No existen documentos seleccionados.");
					}

				}
			});

			// On failure the blocking dialog shows pcMensaERR, and the screen closes only when the
			// user answers Yes; a No leaves the screen open with nothing loaded.
			if (!LoadFrm()) {
				DialogoAviso(pcMensaERR, "", "Abandonamos recogida de cobros", true);
				if (plResul) {
					Salida();
				}
			} else {
				// Normal start: TmpCob is rebuilt, shown and totalled in that order, since
				// Llenalist and Totaliza read only what CargaPen has just written.
				try {
					plModifica = false;
					CargaPen();					// Cargo Tabla TMPCOB
					Llenalist();
					Totaliza();
				} catch (Exception ex) {
					pcMensaERR = "Error al cargar vista";
				}
			}

			// Assigned at the end of onCreate; line clicks can only arrive after onCreate returns,
			// so DialogoLIN always finds it set. Closing the dialog applies its result, refreshes
			// the totals and re-enables line clicks.
			myListener = new PendCobroDialog.myOnClickListener() {

				@Override
				public void finDialogo(int piInd, String pcSalidaBtn,	float pdImp, float pdImpEfe,String pcTipoPagare, String pcPagareDoc,
									   float pdAppsMovil,float pdTarjeta,float pdTalon,float pdPagare,float pdTransferencia,float pdPicos,float pdOtros,
									   String pcPagareNUM,String pcPagareVto ) {

					CierraDialogo(piInd, pcSalidaBtn, pdImp, pdImpEfe,pcTipoPagare, pcPagareDoc, pdAppsMovil, pdTarjeta, pdTalon, pdPagare, pdTransferencia, pdPicos, pdOtros, pcPagareNUM, pcPagareVto);
					Totaliza();
					plSiDialogo = true;
				}

			};

		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}

		// Marca en TmpCob los documentos chequeados en la lista
		private void comprobarSeleccionados() {
			boolean lpReLlenaLV = false;
			arChecks.clear();
			adapter = (TmpCobroAdapter) lvPenCob.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				TmpCob item = (TmpCob) adapter.getItem(i);
				View vista = adapter.getView(i, null, null);
				CheckBox chk = (CheckBox) vista.findViewById(R.id.chkPag);
				TextView tvPen = (TextView) vista.findViewById(R.id.tvPendiente);
				TextView tvInd = (TextView) vista.findViewById(R.id.tvIND);
				EditText etCob = (EditText) vista.findViewById(R.id.editText1);
				Button btnInf = (Button) vista.findViewById(R.id.btninfo);
				plModifica = true;
				plCobModifica = true;
				if (chk.isChecked()) {
					etCob.setText(tvPen.getText().toString());
					tvPen.setText("0,00");
					int piTmpInd = StringToInteger(tvInd.getText().toString());
					gestorTMPCOB.MarcaCHK(piTmpInd, true);
					Boolean documentoPagado = true;
					for (int j = 0; j < arChecks.size(); j++) {
						if (arChecks.get(j).intValue() == piTmpInd) {
							documentoPagado = false;
						}
					}
					if (documentoPagado) {
						arChecks.add(piTmpInd);
					}
					if (btnInf.getVisibility() == View.VISIBLE) {
						int liApunte = gestorTMPCOB.leeApunte(piTmpInd);
						gestorTMPPAGCOB.BorraApunte(liApunte);
						gestorTMPCOB.AceraApunte(liApunte);
						lpReLlenaLV = true;
					}
					TmpCob oTmpCobTag = (TmpCob) chk.getTag();
					oTmpCobTag.setCob(oTmpCobTag.getPen() + oTmpCobTag.getCob());
					oTmpCobTag.setPen(0);
					if (!plAgeModiCob) {
						item.setFcM("1");
						oTmpCobTag.setFcM("1");
						chk.setEnabled(false);
					} else {
						chk.setEnabled(true);
					}
					adapter.notifyDataSetChanged();
					Totaliza();
				} else {
					tvPen.setText(etCob.getText().toString());
					etCob.setText("0,00");
					int piTmpInd = StringToInteger(tvInd.getText().toString());
					gestorTMPCOB.MarcaCHK(piTmpInd, false);
					if (btnInf.getVisibility() == View.VISIBLE) {
						int liApunte = gestorTMPCOB.leeApunte(piTmpInd);
						gestorTMPPAGCOB.BorraApunte(liApunte);
						gestorTMPCOB.AceraApunte(liApunte);
						lpReLlenaLV = true;
					}
					gestorTMPCOB.MarcaCHK(piTmpInd, false);
					TmpCob oTmpCobTag = (TmpCob) chk.getTag();
					float lnCob = oTmpCobTag.getCob();
					oTmpCobTag.setCob(0);
					oTmpCobTag.setPen(lnCob);
					if (!plAgeModiCob) {
						item.setFcM("0");
						item.setFcM("0");
					}
					chk.setEnabled(true);
					adapter.notifyDataSetChanged();
					if (!lpReLlenaLV) {
						RellenaList();
					}
					Totaliza();
				}
				((TmpCob) chk.getTag()).setSelected(chk.isChecked());
				if (lpReLlenaLV) {
					Llenalist();
					Totaliza();
				}
			}
		}
		
		//Cargar y Abrir BD
		private boolean LoadFrm() {
			pcMensaERR = "";

			if (AbrirBD()) {
				leeParametros();

				CargaGestores();				// Cargo Gestores
				CargaRetardoBT();				// Cargo Retardo BT

				if (CargaGenerales()) {		// Cargo Generales
					pcCliEnvio = oGeneral.getSelCli();
					if (CargaAgente()) {		// Cargo Agente
						// Reads single characters of the agent's VAR and COB strings as flags. VAR
						// position 10 equal to "1" enables promissory notes, and COB position 1
						// equal to "0" locks collected rows. VAR must be at least 11 characters
						// and COB at least 2.
						if (oAgente.getVAR().substring(10, 11).trim().equals("1")) {
							plUsuPagares = true;
							btnPagare.setVisibility(View.VISIBLE);
						}
						if (oAgente.getCOB().substring(1, 2).equals("0")) {
							// 0 -> No permitido cambios fecha
							plAgeModiCob = false;
						}
						if (CargaCliente()) {  // Cargo Cliente
							CargaSpinerDE(pcCodCli);
							try {
								txtCod.setText(pcCodCli.trim());
								txtDE.setText(String.format(Locale.getDefault(), "%03d",piDE));
								txtNomF.setText(pcNomF);
								txtNomC.setText(pcNomC);
								// Today's dd/MM/yyyy date is rearranged into yyyyMMdd (year, then
								// month, then day), so that a plain string comparison with
								// fcPcoFeV orders dates correctly.
								SimpleDateFormat FormatoFechaSl = new SimpleDateFormat("dd/MM/yyyy");
								String fechaAVer = FormatoFechaSl.format(new Date());
								pcVtoHasta = fechaAVer.substring(6, 10)+ fechaAVer.substring(3, 5) + fechaAVer.substring(0, 2);

								// When documents fall due after today, chkTodos is shown and
								// starts checked, so the first CargaPen loads them all; otherwise
								// it is hidden and only documents due up to today are loaded.
								if (MasVencidos()) {
									chkTodos.setVisibility(View.VISIBLE);
									chkTodos.setChecked(true);
								} else {
									chkTodos.setChecked(false);
									chkTodos.setVisibility(View.GONE);
								}
								return true;
							} catch (Exception ex) {
								pcMensaERR = "Error al generar fecha vencimiento";
							}
						} else {
							pcMensaERR = "Cliente no encontrado";
						}
					} else {
						pcMensaERR = "Agente " + oGeneral.getAge() + " no encontrado.";
					}
				} else {
					pcMensaERR = "ERROR en tabla GENERALES";
				}

			} else {
				pcMensaERR = "No existe BD";
			}

			return false;
		}

		//Retardo BT
		public void CargaRetardoBT(){
			SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
			plshServicioGPS = prefe.getBoolean("sdGPS",false);
		}

		/**
		 * Rows that share a non-zero fiTmpMultiple were paid together and each carries the group's
		 * pending and cash values, so those are added once per run of equal group ids, while the
		 * collected amount is added for every row. For example, groups 0, 5, 5, 0 add pending for
		 * the first, second and fourth rows only.
		 */
		private void Totaliza() {
			int liTmpMul = -1;						// Ultimo multiple ya sumado
			pdTotPen = 0;
			pdTotCob = 0;
			pdTotEfe = 0;

			crTmp = db.rawQuery("SELECT fdPen, fdCob, fdEfe, fiTmpMultiple FROM TmpCob", null);
			if (crTmp.moveToFirst()) {
				do {
					// The comparison is against the last group id seen, so the collapse relies on
					// a group's rows coming back next to each other from the unordered query.
					if (crTmp.getInt(3) == 0 || crTmp.getInt(3) != liTmpMul) {
						if (crTmp.getInt(3) != 0) { liTmpMul = crTmp.getInt(3); }
						pdTotPen = pdTotPen + crTmp.getFloat(0);
						pdTotEfe = pdTotEfe + crTmp.getFloat(2);
					}
					pdTotCob = pdTotCob + crTmp.getFloat(1);
				} while(crTmp.moveToNext());
			}
			crTmp.close();
			txtTotPen.setText(MdShared.fFormataVer(pdTotPen, 2));
			txtTotPag.setText(MdShared.fFormataVer(pdTotCob, 2));
			txtTotEfe.setText(MdShared.fFormataVer(pdTotEfe, 2));
			// Totaliza only turns the print button on; a later total of zero does not hide it
			// again.
			if (pdTotCob != 0) {
				if (oAgente.getIMP().substring(2, 3).equals("1")) {
					btnPrint.setVisibility(View.VISIBLE);			//Boton "PRINT" visible
				}
			}
		}

		/**
		 * Shows the commercial name of the chosen DE. If several rows match, the last one read is
		 * the name left on screen.
		 */
		private void NombreDE(int piDeMod) {
			String cSelCom;

			try {
				cSelCom = "SELECT fcCliNomCom FROM CLIENTES WHERE fcCliCod = ?";
				cSelCom += " AND fiCliDE = " + String.format(Locale.getDefault(), "%03d", piDeMod);

				Cursor crCli2 = db.rawQuery(cSelCom, new String[] { pcCodCli });
				if (crCli2.moveToFirst()){
					do {
						txtNomC.setText(crCli2.getString(0).trim());
					} while (crCli2.moveToNext());
				}
				crCli2.close();

			} catch (Exception ex) {
				Aviso("ERROR (NombreDE)" + ex.getMessage());
			}
		}

		/**
		 * Holds the views of one list row so recycled rows skip findViewById. getView stores it as
		 * the row's tag.
		 */
		public static class CCViewHolder {
			private CheckBox checkBox; 
			private TextView textViewDoc, textViewInd;
			private TextView textViewImp, textViewPen;
			private EditText editViewCob;
			private TextView textViewFD, textViewFV, textViewVto;
			private Button btnInfo;

			public CCViewHolder() {
			}

			public CCViewHolder(CheckBox checkBox, TextView textViewDoc, TextView textViewInd, TextView textViewImp, TextView textViewPen, EditText editViewCob, TextView textViewFD, TextView textViewFV, TextView textViewVto, Button btnInfo) {
				this.checkBox = checkBox;
				this.textViewDoc = textViewDoc;
				this.textViewInd = textViewInd;
				this.textViewImp = textViewImp;
				this.textViewPen = textViewPen;
				this.editViewCob = editViewCob;
				this.textViewFD = textViewFD;
				this.textViewFV = textViewFV;
				this.textViewVto = textViewVto;
				this.btnInfo = btnInfo;
			}
			public CheckBox getCheckBox() { return checkBox; }
			public void setCheckBox(CheckBox checkBox) { this.checkBox = checkBox; }
			public TextView getDoc() { return textViewDoc; }
			public void setDoc(TextView textViewDoc) { this.textViewDoc = textViewDoc; }
			public TextView getInd() { return textViewInd; }
			public void setInd(TextView textViewInd) { this.textViewInd = textViewInd; }
			public TextView getImp() { return textViewImp; }
			public void setImp(TextView textViewImp) { this.textViewImp = textViewImp; }
			public TextView getPen() { return textViewPen; }
			public void setPen(TextView textViewPen) { this.textViewPen = textViewPen; }
			public EditText getCob() { return editViewCob; }
			public void setInd(EditText editViewCob) { this.editViewCob = editViewCob; }
			public TextView getFD() { return textViewFD; }
			public void setFD(TextView textViewFD) { this.textViewFD = textViewFD; }
			public TextView getFV() { return textViewFV; }
			public void setFV(TextView textViewFV) { this.textViewFV = textViewFV; }
			public TextView getVto() { return textViewVto; }
			public void setVto(TextView textViewVto) { this.textViewVto = textViewVto; }
			public Button getBtnInfo() { return btnInfo; }
			public void setBtnInfo(Button btnInfo) { this.btnInfo = btnInfo; }
		}

		//Carga cobros pendientes
		private void CargaPen(){
			String cSql;
			int piVto=0,piNumDevo=0;
			int piDeMod = 0;
			String lcSelDE = "";
			String lcDtVtoCmp = "";
			String lcVtoHasta = "";
			String lcDocum;
            float pdPen,pdEfe,pdCob,pdDebe,pdHaber;    //2 decimales
			String lcFec,lcDos,lcFev;
			String lcFiApunte;
			float pdAppsMovil,pdTarjeta,pdTalon,pdPagare,pdTransferencia,pdPicos,pdOtros;
			String pcPagareNUM,pcPagareVto;
            int piMultiple, piApunte;
			float lcImpPagare;
			Cursor crPcob2,crCob2;

			try {
				gestorTMPCOB.Acerado();
				gestorTMPPAGCOB.Acerado();

				// With the DE checkbox ticked, only the DE chosen in the spinner is loaded and its
				// commercial name is shown; otherwise the name passed in the extras is restored.
				if (chKDE.isChecked()) {
					oCombo = (Combo) spDE.getSelectedItem();
					piDeMod = StringToInteger(oCombo.getCod());
					lcSelDE = " AND Pcob.fiPcoDE = " + piDeMod;
					NombreDE(piDeMod);								//Para que muestre la denominacion fiscal
				} else {
					txtNomC.setText(pcNomC);
				}

				// The fixed yyyyMMdd cutoff used when chkTodos is ticked is far beyond any real
				// due date, so the filter lets everything through.
				lcVtoHasta = chkTodos.isChecked() ? "22001231" : pcVtoHasta;

				// VAR position 6 equal to "0" excludes documents of type 'A'.
				lcDtVtoCmp = oAgente.getVAR().substring(6,7).trim().equals("0")
						? " AND Pcob.fcPcoTip <> 'A' " : "";	//Excluim fact/ags Anticipos

                // Under licence "MOR" the rows are ordered by fcPcoFea instead of the due date
                // fcPcoFeV. In both cases COB position 3 equal to "1" also limits the rows to the
                // current agent.
                if(FrmStart.cshLicencia.equals("MOR")) { // Orden por fecha de alta
					cSql = oAgente.getCOB().substring(3, 4).trim().equals("1") //AGRUP
							? "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip, pCob.fiPcoNumDevo FROM Pcob" +
							" WHERE Pcob.fcPcoFeV <= ?" +
							" AND Pcob.fcPcoCod = ? " + lcSelDE +
							" AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + lcDtVtoCmp  +
							" ORDER BY fcPcoFea"
							: "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip, pCob.fiPcoNumDevo FROM Pcob" +
							" WHERE Pcob.fcPcoFeV <= ?" +
							" AND Pcob.fcPcoCod = ? " + lcSelDE + lcDtVtoCmp +
							" ORDER BY fcPcoFea";       //SIN AGRUP
				}else{
					cSql = oAgente.getCOB().substring(3, 4).trim().equals("1")  //AGRUP
							? "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip, pCob.fiPcoNumDevo FROM Pcob" +
							" WHERE Pcob.fcPcoFeV <= ?" +
							" AND Pcob.fcPcoCod = ? " + lcSelDE +
							" AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge()) + lcDtVtoCmp  +
							" ORDER BY fcPcoFeV"
							: "SELECT Pcob.fcPcoCod, Pcob.fiPcoEje, Pcob.fcPcoSer, Pcob.fiPcoCen, Pcob.fiPcoTer, Pcob.fdPcoNum, Pcob.fcPcoDocum, Pcob.fcPcoForm, Pcob.fdPcoDocImp, Pcob.fiPcoVto, Pcob.fdPcoDeb, Pcob.fdPcoHab, Pcob.fcPcoFeV, Pcob.fcPcoFea, Pcob.fiPcoAge, Pcob.fcPcoDOS, pCob.fcPcoTip, pCob.fiPcoNumDevo FROM Pcob" +
							" WHERE Pcob.fcPcoFeV <= ?" +
							" AND Pcob.fcPcoCod = ? " + lcSelDE + lcDtVtoCmp +
							" ORDER BY fcPcoFeV";       //SIN AGRUP
				}

				// The cutoff and customer code are bound parameters; the DE and agent filters are
				// already written into the SQL text.
				crPcob2 = db.rawQuery(cSql, new String[] { lcVtoHasta, pcCodCli });
				if (crPcob2.moveToFirst()){
					do {
						pdDebe = crPcob2.getFloat(10);
						pdHaber = crPcob2.getFloat(11);
						lcDocum = crPcob2.getString(6);				// Nº Documento
						piVto = crPcob2.getInt(9);					// Vto Documento
						piNumDevo = crPcob2.getInt(17);

						// A partir documento cogemos cobros
						cSql = "SELECT * FROM Cobros WHERE fcCobCod = ?";
						cSql += " AND fiCobEje = " + String.format(Locale.getDefault(), "%04d",crPcob2.getInt(1)) ;
						cSql += " AND fcCobSer = ?";
						cSql += " AND fiCobCen = " + String.format(Locale.getDefault(), "%d",crPcob2.getInt(3));
						cSql += " AND fiCobTer = " + String.format(Locale.getDefault(), "%02d",crPcob2.getInt(4));
						// "%f" follows the device locale, so a comma-decimal locale formats 12 as
						// "12,000000"; replacing the comma gives "12.000000", which SQL reads as a
						// number.
						cSql += " AND fdCobNum = " + String.format(Locale.getDefault(), "%f",crPcob2.getFloat(5)).replace(",", ".");
						cSql += " AND fiCobVto = " + String.format(Locale.getDefault(), "%02d",crPcob2.getInt(9));
						cSql += " AND fcCobDocum = ?";
						cSql += " AND fiCobNumDevo = " + String.format(Locale.getDefault(), "%d",piNumDevo);

						crCob2 = db.rawQuery(cSql, new String[] { String.valueOf(crPcob2.getString(0)),
								String.valueOf(crPcob2.getString(2)), String.valueOf(crPcob2.getString(6)) });
						// Collected and cash amounts are summed over every matching Cobros row,
						// while the breakdown, note number, due date and group id keep the values
						// of the last row read.
						if (crCob2.moveToFirst()){
                        	// Cogicol constants necessaries per al TMPCOB
							lcFiApunte = "0";
							pdPen = 0;
							pdCob = 0;
							pdEfe = 0;
							lcImpPagare = 0;
							pdAppsMovil = 0;
							pdTarjeta = 0;
							pdTalon = 0;
							pdPagare = 0;
							pdTransferencia = 0;
							pdPicos = 0;
							pdOtros = 0;
							pcPagareNUM = "";
							pcPagareVto = "";
							piMultiple = 0;
							do {
								// When the agent may not modify collections, a document that
								// already has Cobros rows is stored with lcFiApunte "1".
								if (!plAgeModiCob){			//siempre se cobra todo
									lcFiApunte = "1";
								}
								pdCob = pdCob + crCob2.getFloat(12);		// fdCobCobrado
								pdEfe = pdEfe + crCob2.getFloat(13);		// fdCobEfectivo
								lcDos = crCob2.getString(17);				// fcCobDos
								lcFev = crCob2.getString(18);				// fcCobFeV
								lcImpPagare = crCob2.getFloat(19);				// fdCobImpPag
								piApunte = crCob2.getInt(22);				// fiCobApunte
								pdAppsMovil= crCob2.getFloat(23);
								pdTarjeta=crCob2.getFloat(24);
								pdTalon=crCob2.getFloat(25);
								pdPagare=crCob2.getFloat(26);
								pdTransferencia=crCob2.getFloat(27);
								pdPicos=crCob2.getFloat(28);
								pdOtros=crCob2.getFloat(29);
								pcPagareNUM = crCob2.getString(30);
								pcPagareVto = crCob2.getString(31);
								piMultiple = crCob2.getInt(32);

							} while(crCob2.moveToNext());
                        } else {
							lcFiApunte = "0";
							pdPen = 0;
							lcDos = "";
							lcFev = "";
							pdCob = 0;
							pdEfe = 0;
							lcImpPagare = 0;		// fdCobImpPag
							piApunte = 0;

							pdAppsMovil = 0;
							pdTarjeta = 0;
							pdTalon = 0;
							pdPagare = 0;
							pdTransferencia = 0;
							pdPicos = 0;
							pdOtros = 0;
							pcPagareNUM = "";
							pcPagareVto = "";
							piMultiple = 0;

						}
						crCob2.close();

						// Pending equals debit minus credit minus collected; for example, debit
						// 100, credit 20 and collected 30 leave 50 pending.
						pdPen = (pdDebe - pdHaber) - pdCob;

						// A row is inserted only when lee finds no TmpCob row with the same key,
						// so an existing temporary row keeps its values.
						oTmpCob = gestorTMPCOB.lee(lcDocum, crPcob2.getInt(1), crPcob2.getString(2), crPcob2.getInt(3), crPcob2.getInt(4),
								crPcob2.getFloat(5), piVto, piNumDevo);
						if (oTmpCob == null) {
							lcFec = crPcob2.getString(12);
							int idNew = gestorTMPCOB.siguienteID(); // buscamos siguiente ID
							gestorTMPCOB.GrabaTmp(idNew, crPcob2.getString(6), crPcob2.getInt(1), crPcob2.getString(2), crPcob2.getInt(3),
									crPcob2.getInt(4), crPcob2.getFloat(5), crPcob2.getInt(9), pdPen, pdCob, pdEfe, crPcob2.getString(15), 
									crPcob2.getString(13), lcFec, crPcob2.getFloat(10), lcDos, lcFev, lcImpPagare, crPcob2.getString(16),piNumDevo,
									piApunte,lcFiApunte,pdAppsMovil,pdTarjeta,pdTalon,pdPagare,pdTransferencia,pdPicos,pdOtros,pcPagareNUM,pcPagareVto,piMultiple);
							// A collection saved with a note apunte has its notes copied into
							// TmpPagCob, only when TmpPagCob does not already hold that apunte,
							// and TmpPagares is then reset with Acerado.
							if(piApunte != 0) {
								if (!gestorTMPPAGCOB.SiHayApunte(piApunte)) {
									gestorTMPPAGCOB.GrabaPagares(piApunte);
									gestorTMPPAGARES.Acerado();
								}
							}
                        }
					} while(crPcob2.moveToNext());
				}
				crPcob2.close();

			} catch (Exception ex) {
				Aviso("ERROR (CargaPen)" + ex.getMessage());
			}
		}

		/**
		 * Returns true when the customer has at least one Pcob document due after today, applying
		 * the same agent filter as CargaPen. ExecuteScalar returns -1 on a failed query, which
		 * counts as none.
		 */
		private boolean MasVencidos() {
            String cSql,lcVtoHasta;
            boolean swRet = false;

            try{
				lcVtoHasta = pcVtoHasta;
				if (oAgente.getCOB().substring(3, 4).equals("1")) {
					cSql = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoFeV > ?";
					cSql += " AND Pcob.fcPcoCod = ?";
					cSql += " AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(), "%d",oGeneral.getAge());
				} else {
					cSql = "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoFeV > ?";
					cSql += " AND Pcob.fcPcoCod = ?";
				}
				if (ExecuteScalar(cSql, new String[] { lcVtoHasta, pcCodCli }) > 0) {
					swRet = true;
				}

			} catch (Exception ex) {
				Aviso("ERROR (Masvencidos)" + ex.getMessage());
			}

            return swRet;
        }

		/**
		 * Reads every TmpCob row into Lista_pencobro, records which rows are marked and have
		 * nothing pending, installs a fresh adapter, and attaches the click listener that opens
		 * the line dialog.
		 */
		private void Llenalist() {
			int[] chcked = new int[100];  // Varios recibidos
			crTmp = db.rawQuery("SELECT * FROM TmpCob", null);
			Lista_pencobro.clear();
			piSize = 0;
			
			if (crTmp.moveToFirst()) {
				do {
					oTmpCob = new TmpCob(crTmp.getInt(0), crTmp.getString(1), crTmp.getInt(2), crTmp.getString(3), 
							crTmp.getInt(4), crTmp.getInt(5),crTmp.getFloat(6), crTmp.getInt(7), crTmp.getFloat(8), 
							crTmp.getFloat(9), crTmp.getFloat(10), crTmp.getString(11), crTmp.getString(12), crTmp.getString(13),
							crTmp.getString(14), crTmp.getFloat(15), crTmp.getString(16), crTmp.getString(17), crTmp.getFloat(18),crTmp.getString(19),crTmp.getInt(20),
							crTmp.getInt(21),crTmp.getFloat(22),crTmp.getFloat(23),crTmp.getFloat(24),crTmp.getFloat(25),crTmp.getFloat(26),crTmp.getFloat(27),crTmp.getFloat(28)
							,crTmp.getString(29),crTmp.getString(30),crTmp.getInt(31),crTmp.getInt(32));
					// Cobro marcado (fcM) y sin pendiente -> seleccionado
					if(crTmp.getString(14).trim().equals("1") && crTmp.getFloat(8) == 0){
						if (piSize < 100) {
							chcked[piSize] = 1;
						}
					}
					
					Lista_pencobro.add(oTmpCob);
					piSize = piSize + 1;
				} while(crTmp.moveToNext());
			}
			crTmp.close();
			
			// chcked entries are set only below piSize, so copying all 100 positions writes only
			// valid indexes of itemSelection.
			itemSelection = new boolean[piSize];
			for (int x = 0; x < 100; x++) {
				if(chcked[x]==1){
					itemSelection[x] = true;
				}
			}
			adapter = new TmpCobroAdapter(this, Lista_pencobro);
			lvPenCob.setAdapter(adapter);

			AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {

					// plSiDialogo is cleared once a click has been handled and set again by
					// Aviso's button or by the line dialog's close callback, which drops repeated
					// taps while a dialog is open.
					if (plSiDialogo) {
						// The shared breakdown preferences are zeroed before each dialog, so it
						// does not start from another line's values.
						GrabarSharesCero();

						// getItemId returns the TmpCob index, not the list position, so the row is
						// re-read from the table with its current values.
						int piTmpInd = (int) ((TmpCobroAdapter) a.getAdapter()).getItemId(position);

						oTmpCob = gestorTMPCOB.leeInd(piTmpInd);

						// A row already marked "1" cannot be edited when the agent may not modify
						// collections.
						if (oTmpCob != null && oTmpCob.getFcM().trim().equals("1") && !plAgeModiCob) {
							Aviso("Modificacion no disponible");
						} else {
							if (oTmpCob == null) {
								Aviso("No encontrado");
							} else {
								int piInd = oTmpCob.getInd();
								DialogoLIN(piInd, oTmpCob.getDoc(), oTmpCob.getEje(), oTmpCob.getSer(), oTmpCob.getCen(),
										oTmpCob.getTer(), oTmpCob.getNum(), oTmpCob.getVto(), oTmpCob.getPen(), oTmpCob.getCob(), oTmpCob.getEfe(),
										oTmpCob.getDos(), oTmpCob.getFec(), oTmpCob.getFeV(), oTmpCob.getFcM(), oTmpCob.getTotDoc(), oTmpCob.getPagare(), oTmpCob.getPagVto(), oTmpCob.getPag(),
										oTmpCob.getTip(), oTmpCob.getiApunte(),oTmpCob.getdAppsMovil(),oTmpCob.getdTarjeta(),oTmpCob.getdTalon() ,oTmpCob.getdPagare(),oTmpCob.getdTransferencia(),oTmpCob.getdPicos(),oTmpCob.getdOtros(),oTmpCob.getcPagareNum(),oTmpCob.getcPagaeVto());
							}
						}

						plSiDialogo = false;
					}
				}
			};
			lvPenCob.setOnItemClickListener(listener);
		}

		/**
		 * Counts TmpCob rows that are marked "1" and have nothing pending; COUNT returns one row
		 * even when none match, so moveToFirst succeeds.
		 */
		private int CuentaChecked(){
			int lnCuenta = 0;
			Cursor crTmp2 = db.rawQuery("SELECT COUNT (fiTmp_Ind) FROM TmpCob WHERE TmpCob.fdPen = 0 AND TmpCob.fcM = '1'", null);
			crTmp2.moveToFirst();
			lnCuenta = crTmp2.getInt(0);
			crTmp2.close();

			return lnCuenta;
		}

		/**
		 * Same reload as Llenalist but without reattaching the click listener. The ListView keeps
		 * the listener set earlier across setAdapter calls.
		 */
		private void RellenaList() {
			int[] chcked = new int[100];  // Varios recibidos

			crTmp = db.rawQuery("SELECT * FROM TmpCob", null);
			Lista_pencobro.clear();
			piSize = 0;

			if (crTmp.moveToFirst()) {
				do {
					oTmpCob = new TmpCob(crTmp.getInt(0), crTmp.getString(1), crTmp.getInt(2), crTmp.getString(3),
							crTmp.getInt(4), crTmp.getInt(5),crTmp.getFloat(6), crTmp.getInt(7), crTmp.getFloat(8),
							crTmp.getFloat(9), crTmp.getFloat(10), crTmp.getString(11), crTmp.getString(12), crTmp.getString(13),
							crTmp.getString(14), crTmp.getFloat(15), crTmp.getString(16), crTmp.getString(17), crTmp.getFloat(18),crTmp.getString(19),crTmp.getInt(20),
							crTmp.getInt(21),crTmp.getFloat(22),crTmp.getFloat(23),crTmp.getFloat(24),crTmp.getFloat(25),crTmp.getFloat(26),crTmp.getFloat(27),crTmp.getFloat(28)
							,crTmp.getString(29),crTmp.getString(30),crTmp.getInt(31),crTmp.getInt(32));
					// Cobro marcado (fcM) y sin pendiente -> seleccionado
					if(crTmp.getString(14).trim().equals("1") && crTmp.getFloat(8) == 0){
						if (piSize < 100) {
							chcked[piSize] = 1;
						}
					}

					Lista_pencobro.add(oTmpCob);
					piSize = piSize + 1;
				} while(crTmp.moveToNext());
			}
			crTmp.close();

			itemSelection = new boolean[piSize];
			for (int x = 0; x < 100; x++) {
				if(chcked[x]==1){
					itemSelection[x] = true;
				}
			}
			adapter = new TmpCobroAdapter(this, Lista_pencobro);
			lvPenCob.setAdapter(adapter);


		}

		/**
		 * Must run after AbrirBD, because every gestor is built around the current db object.
		 */
		private void CargaGestores() {
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorTMPCOB = new GestorTmpCob(db);
			gestorTMPPAGCOB = new GestorTmpPagCob(db);
			gestorTMPPAGARES = new GestorTmpPagares(db);
			gestorPAGARES = new GestorPagares(db);
			gestorCOBROS = new GestorCobros(db);
			gestorORDRUT = new GestorOrdRutas(db);
			gestorCLI = new GestorCliente(db);
			gestorAUDI = new GestorAuditoria(db);
			gestorAUDIGPS = new GestorAuditoriaGPS(db);
		}
		
		/**
		 * Loads the general settings. Daily-visit mode is on when Fun position 2 is "1" and SelCli
		 * is "3". Any exception is treated as a missing record.
		 */
		private boolean CargaGenerales() {

			try {
				oGeneral = gestorGEN.leeGeneral();
				if (oGeneral != null) {
					if(oGeneral.getFun().substring(2,3).trim().equals("1") && oGeneral.getSelCli().trim().equals("3")) {
						plVisDiaria = true;
					}
					return true;
				}

			} catch (Exception ex) {
			}
			return false;
		}

		/**
		 * The customer is looked up by code and DE, with the DE given as plain digits; failures
		 * are shown in a Toast and reported as not found.
		 */
		private boolean CargaCliente() {

			try {
				oCliente = gestorCLI.leeCliente(pcCodCli, String.format(Locale.getDefault(), "%d",piDE));

				if (oCliente != null) {
					return true;
				}
			} catch (Exception ex) {
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			}
			return false;
		}

		/**
		 * The agent code comes from the general settings, so CargaGenerales must have succeeded
		 * first.
		 */
		private boolean CargaAgente() {
			try {
				oAgente = gestorAGE.leeAgente(oGeneral.getAge());
				if (oAgente != null) {
					return true;
				}

			} catch (Exception ex) {
			}
			return false;
		}
		
		/**
		 * Opens a writable database through GestorBD and reports a failure in a Toast, returning
		 * false.
		 */
		public boolean AbrirBD() {
			try {
				myBDAdapter = new GestorBD(this);
				db = myBDAdapter.getWritableDatabase();
				return true;
			} catch (Exception ex) {
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			}
			return false;
		}

		/**
		 * The licence string is shown in Aviso titles and passed to the line dialog.
		 */
		public void leeParametros() {
			SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
			pcShLicencia = prefe.getString("licencia", "");
		}

		/**
		 * Closes the database before finishing and returns result code 3 to the caller.
		 */
		private void Salida() {
			if (db != null) {
				db.close();
			}
			setResult(3);
			finish();
		}
		
		/**
		 * Shows a yes/no dialog. With plParamWait true it blocks until a button is pressed by
		 * running a nested Looper.loop: each button sends a message whose handler throws a
		 * RuntimeException, which leaves the loop and is caught below. The answer is then read
		 * from plResul.
		 */
		public void DialogoAviso(String pcTitul, String pcTv1, String pcTv2, boolean plParamWait) {
			
			if(plParamWait){
				handler = new Handler(new Handler.Callback()
				{
					public boolean handleMessage(Message msg)
					{
						throw  new RuntimeException();
					}
				});

			}
			customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setCancelable(false);
			customDialog.setContentView(R.layout.dialogo_comun);
			
			TextView lbTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
			lbTitulo.setText(pcTitul);
			
			TextView lbTv1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
			lbTv1.setText(pcTv1);
			
			TextView lbTv2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
			lbTv2.setText(pcTv2);

            LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
			
			lbTv1.setText(pcTv1);
            lyBtYN.setVisibility(View.VISIBLE);
            lyBtAcep.setVisibility(View.GONE);

			Button btNo = (Button) customDialog.findViewById(R.id.btNo);
			btNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No clears plResul and, when there are unsaved edits, also plCancelar, so a
					// refused abandon leaves the screen in its normal state.
					if(!plCobModifica) {
						plResul = false;
						handler.sendMessage(handler.obtainMessage());
						customDialog.dismiss();
					} else {
						plResul = false;
						plCancelar = false;
						handler.sendMessage(handler.obtainMessage());
						customDialog.dismiss();
					}
				}
			});
			
			Button btSi = (Button) customDialog.findViewById(R.id.btSi);
			btSi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With modified cobros and a pending cancel, Yes closes the dialog and
					// finishes the activity.
					if(plCobModifica && plCancelar){
						handler.sendMessage(handler.obtainMessage());
						customDialog.dismiss();
						Salida();
					} else {
						plResul = true;
						handler.sendMessage(handler.obtainMessage());
						customDialog.dismiss();
					}
				}
			});
			customDialog.show();

			// The handler's callback throws RuntimeException, which ends this nested loop and lets
			// the caller continue with plResul set.
			if(plParamWait) {
				try {
					Looper.loop();
				} catch (RuntimeException e2) {
				}
			}
		}
		
		/**
		 * Non-blocking notice. Its button also sets plSiDialogo, so a refused line click can be
		 * retried.
		 */
		public void Aviso(String ContenidoAviso) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("Teradroid (Ejemplo-" + pcShLicencia + ")");
			builder.setMessage(ContenidoAviso);
			builder.setCancelable(false);
			builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int id) {
					plSiDialogo = true;
					dialog.cancel();
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		
		public int ExecuteScalar(String cSql) {
			  return ExecuteScalar(cSql, null);
		}

		/**
		 * Returns the number of rows the query yields, not a single value: 0 when there are none
		 * and -1 if reading the cursor throws.
		 */
		private int ExecuteScalar(String cSql, String[] selectionArgs) {
			  Cursor cursor = db.rawQuery(cSql, selectionArgs);
			  
			  try {
				  int i = 0;
				  if (cursor.moveToFirst()) {
					  do {
						  i = i + 1;
					  } while (cursor.moveToNext());
				  }
	
				  cursor.close();
	
				  return i;

			  } catch (Exception ex) {
				  cursor.close();
			  }

			  return -1;
		}

		/**
		 * Commas become dots before parsing, so "1,5" turns into "1.5", which parseInt rejects,
		 * and the result is 0; whole numbers such as " 12 " give 12.
		 */
		private int StringToInteger(String pcNumero) {
			try {
				String numeros=pcNumero.trim().replace(",",".");
				return Integer.parseInt(numeros);
			}catch(NumberFormatException ex) {
				return 0;
			}
		}
		
		@Override  
		protected void onSaveInstanceState(Bundle outState)  
		{  
		    // Keeps the selection flags built by the last list refresh across activity recreation.
		    outState.putBooleanArray("Chequeados", itemSelection);  
		    super.onSaveInstanceState(outState);  
		}

		@Override  
		public void onRestoreInstanceState(Bundle savedInstanceState)  
		{  
		    super.onRestoreInstanceState(savedInstanceState);  
		    itemSelection = savedInstanceState.getBooleanArray("Chequeados");  
		}

		/**
		 * Blocks for confirmation, then saves through GrabaFinal. On a breakdown mismatch only the
		 * message screen opens and the activity stays; on success the list is reloaded, the
		 * route's next visit and visit mark are written, and the screen either prints or closes.
		 */
		private void Grabar() {
			DialogoAviso("Recogida cobros anteriores", "", "\u00bfConfirma grabar cobros recogidos?", true);

			if (plResul) {
				GrabaFinal();
				if (plError) {
					Intent intent = new Intent(this, FrmMensaje.class);
					intent.putExtra("titulo", "AVISO");
					intent.putExtra("tv1", "El desglose de pagos no concuerda con el total de los documentos.");
					intent.putExtra("tv2", "");
					intent.putExtra("tv3", "");
					intent.putExtra("Ventana", "FrmPendCobro");
					startActivityForResult(intent, piResulMensaje);
				} else {
					plCobModifica = false;
					CargaPen();
					GrabaNextVisita();
					MarcaVisita();
					// Printing is offered only when something was collected, IMP position 2 is "1"
					// and Totaliza has shown the button; Imprimir does not close this screen.
					if (pdTotCob != 0 && oAgente.getIMP().substring(2, 3).equals("1")
							&& btnPrint.getVisibility() == View.VISIBLE) {
						Imprimir();
					} else {
						Salida();
					}
				}
			}
		}

		/**
		 * List adapter over Lista_pencobro. getView binds each TmpCob to a row, and the row
		 * checkbox moves the whole pending amount to collected or back, both in TmpCob and on
		 * screen.
		 */
		public class TmpCobroAdapter extends BaseAdapter {
			protected Activity activity;
			protected ArrayList<TmpCob> items;
			private final LayoutInflater inflater;

			public TmpCobroAdapter(Activity activity, ArrayList<TmpCob> items) {
				this.activity = activity;
				this.items = items;
				inflater = LayoutInflater.from(activity);
			}

			public int getCount() {
				return items.size();
			}

			public Object getItem(int arg0) {
				return items.get(arg0);
			}

			/**
			 * The item id is the TmpCob index, so click handlers use the id to read the row back
			 * from the table.
			 */
			public long getItemId(int position) {
				return items.get(position).getInd();
			}
			
			class ViewHolder {
				CheckBox VHChk;
				EditText VHCob;
				TextView VHDoc, VHInd, VHImp, VHPen;
				Button VHInf;
			}

			public View getView(int position, View convertView, ViewGroup parent) {

				final TmpCob item = (TmpCob) getItem(position);
				final EditText etCob;
				final TextView tvInd;
				final TextView tvDoc, tvImp, tvPen; final CheckBox chk;
				final TextView tvFd, tvFv, tvVto;
				final Button btnInf;
				final TextView textViewPen;
				final EditText editViewCob;
				final TextView textViewInd;

				// Listeners are attached only when a row is inflated. They capture that row's own
				// views and read the current item from the checkbox tag, which is refreshed on
				// every bind.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_pencobro, null);
					// Creamos el layout para ver elementos
					chk = (CheckBox) convertView.findViewById(R.id.chkPag);
					tvDoc = (TextView) convertView.findViewById(R.id.tvDocumento);
					tvInd = (TextView) convertView.findViewById(R.id.tvIND); 		// Ind tmpcob
					tvImp = (TextView) convertView.findViewById(R.id.tvimp);
					tvPen = (TextView) convertView.findViewById(R.id.tvPendiente);
					etCob = (EditText) convertView.findViewById(R.id.editText1);
					textViewPen= tvPen;
					editViewCob = etCob;
					textViewInd = tvInd;
					tvFd = (TextView) convertView.findViewById(R.id.tvFechaD);
					tvFv = (TextView) convertView.findViewById(R.id.tvFechaV);
					tvVto = (TextView) convertView.findViewById(R.id.tvVto);
					btnInf = (Button) convertView.findViewById(R.id.btninfo);
					
					convertView.setTag(new CCViewHolder(chk, tvDoc, tvInd, tvImp, tvPen, etCob, tvFd,tvFv, tvVto,btnInf));
					
					// Opens the list of notes for this row's apunte, looked up through the index
					// shown in tvInd.
					btnInf.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							int piApunte = StringToInteger(textViewInd.getText().toString());
							InfoPagares(gestorTMPCOB.leeApunte(piApunte));
						}
					});

					// The edit is flagged first, so Abandonar asks for confirmation and the print
					// button saves afterwards.
					chk.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							CheckBox marca = (CheckBox) v;
							String lcCobrado;
							boolean lpReLlenaLV;
							int liApunte;
							int piTmpInd;
							TmpCob oTmpCobTag;
							
							plModifica = true;
							plCobModifica = true;
							
			            	// Cuando marco checkea, pongo datos a dBase	
							if (marca.isChecked()){//Marco Check -> igualaremos las cantidades
								lcCobrado = textViewPen.getText().toString();//fdTmpCobro
								editViewCob.setText(lcCobrado);		// de fdTmpPen -> fdTmpCob
								textViewPen.setText("0,00");		// fdTmpPen (.00)

								piTmpInd = StringToInteger(textViewInd.getText().toString());
								gestorTMPCOB.MarcaCHK(piTmpInd, true);

                                //apuntamos al array el id del documento que esta seleccionado
                                Boolean documentoPagado = true;
                                for(int i = 0; i<arChecks.size();i++ ){
                                    int numero = arChecks.get(i);
                                    if (numero == piTmpInd) {
                                        documentoPagado = false;
                                    }
                                }
                                if(documentoPagado){
                                    arChecks.add(piTmpInd);
                                }

								// Ya tiene apunte de pagare -> se borra
								if (btnInf.getVisibility() == View.VISIBLE) {
									liApunte = gestorTMPCOB.leeApunte(piTmpInd);
									gestorTMPPAGCOB.BorraApunte(liApunte);
									gestorTMPCOB.AceraApunte(liApunte);
									lpReLlenaLV = true;
								} else {
									lpReLlenaLV = false;
								}

								// Tmpcob -> fdCob
								oTmpCobTag = (TmpCob) marca.getTag();
								oTmpCobTag.setCob(oTmpCobTag.getPen() + oTmpCobTag.getCob());
								oTmpCobTag.setPen(0);

								// When the agent may not modify collections, a ticked row is
								// locked at once and cannot be unticked.
								if (!plAgeModiCob){
									oTmpCobTag.setFcM("1");
									marca.setEnabled(false);
								} else {
									marca.setEnabled(true);
								}
								adapter.notifyDataSetChanged();
								Totaliza();
								
				            // Descheckeando;
								// -> se borra el apunte Cobros/PagCob
							} else{
								lcCobrado = editViewCob.getText().toString();//fdTmpCobro
								textViewPen.setText(lcCobrado);		// de fdTmpCob -> fdTmpPen
								editViewCob.setText("0,00");		// fdTmpCob (.00)

								piTmpInd = StringToInteger(textViewInd.getText().toString());
								gestorTMPCOB.MarcaCHK(piTmpInd, false);

								oTmpCobTag = (TmpCob) marca.getTag();
								if (oTmpCobTag.getiApunte() != 0) {
									liApunte = gestorTMPCOB.leeApunte(piTmpInd);
									gestorTMPPAGCOB.BorraApunte(liApunte);
									gestorTMPCOB.AceraApunte(liApunte);
									lpReLlenaLV = true;
								} else {
									lpReLlenaLV = false;
								}

								gestorTMPCOB.MarcaCHK(piTmpInd, false);

								float lnCob = oTmpCobTag.getCob();
								oTmpCobTag.setCob(0);
								oTmpCobTag.setPen(lnCob);

								if (!plAgeModiCob){
									oTmpCobTag.setFcM("0");
								}

								marca.setEnabled(true);
								adapter.notifyDataSetChanged();
								// Without a note to remove, the list is rebuilt with RellenaList
								// so the rows reflect the table again.
								if (!lpReLlenaLV) {
									RellenaList();
								}
								Totaliza();
							}

							((TmpCob) marca.getTag()).setSelected(marca.isChecked());

							if (lpReLlenaLV) {
								Llenalist();
								Totaliza();
							}
						}
					});
				}else{
					// ViewHolder has already been created, recycle it
					CCViewHolder holder = (CCViewHolder) convertView.getTag();
					chk = holder.getCheckBox();
					tvDoc = holder.getDoc();
					tvInd = holder.getInd();
					tvImp = holder.getImp();
					tvPen = holder.getPen();
					etCob = holder.getCob();
					tvFd = holder.getFD();
					tvFv = holder.getFV();
					tvVto = holder.getVto();
					btnInf = holder.getBtnInfo();
				}
				// Habilito/deshabilito modificación
				if (item.getFcM().trim().equals("1") && !plAgeModiCob) {
					chk.setEnabled(false);
					} else {
					chk.setEnabled(true);
				}
				//Comprueba si ya ha sido seleccionado o no.
				
				chk.setTag(item);
				if (item.getPen() == 0){
					chk.setChecked(true);
				}else{
					chk.setChecked(false);
				}
				
				tvDoc.setText(item.getDoc().trim());
				tvInd.setText(String.format(Locale.getDefault(), "%d",item.getInd()));
				tvImp.setText(MdShared.fFormataVer(item.getTotDoc(), 2));
				tvPen.setText(MdShared.fFormataVer(item.getPen(), 2));
				etCob.setText(MdShared.fFormataVer(item.getCob(), 2));
				tvFd.setText(item.getFec());
				// fcFeV is stored as yyyyMMdd and is shown as dd/MM/yyyy; an empty value stays
				// empty.
				String fcFVdb = item.getFeV();
				if(!fcFVdb.trim().equals("")) {
					fcFVdb = fcFVdb.substring(6, 8) + "/" + fcFVdb.substring(4, 6) + "/" + fcFVdb.substring(0, 4);
				} else {
					fcFVdb = "";
				}
				tvFv.setText(fcFVdb);
				tvVto.setText(String.format(Locale.getDefault(), "%2d",item.getVto()));
				
				//Habilita/deshabilita el boton de info
				if (item.getiApunte() != 0) {
					btnInf.setVisibility(Button.VISIBLE);
				}  else {
					btnInf.setVisibility(Button.GONE);
				}
				return convertView;
			}
		}

		private float comprobarTotales() {
			float lnImp = 0;
			float lnCob, lnEfectivo;
			float lnAppsMovil, lnTarjeta, lnTalon, lnPagare, lnTransferencia, lnPicos, lnOtros;

			gestorCOBROS.sigApunteID();
			Cursor cursor = db.rawQuery("SELECT * FROM TmpCob ORDER BY fcM", null);

			try {
				if (cursor.moveToFirst()) {
					do {
						if ((cursor.getString(14).trim().equals("1")) || (cursor.getInt(32) == 1)){
							lnCob = MdShared.Redondea(cursor.getFloat(9), 2);
							lnEfectivo = MdShared.Redondea(cursor.getFloat(10), 2);

							lnAppsMovil = cursor.getFloat(22);
							lnTarjeta = cursor.getFloat(23);
							lnTalon = cursor.getFloat(24);
							lnPagare = cursor.getFloat(25);
							lnTransferencia = cursor.getFloat(26);
							lnPicos = cursor.getFloat(27);
							lnOtros = cursor.getFloat(28);

							if (lnEfectivo == lnCob) {
								lnImp = lnImp + lnEfectivo;
							} else {
								if (lnImp == 0){
									lnImp = lnImp + lnAppsMovil + lnTarjeta + lnTalon + lnPagare + lnTransferencia + lnPicos + lnOtros + lnEfectivo;
								}
							}
						}
					} while(cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
				cursor.close();
			}

			cursor = db.rawQuery("SELECT * FROM TmpPagCob", null);
			try {
				if (cursor.moveToFirst()) {
					do {
						lnImp = lnImp + MdShared.Redondea(cursor.getFloat(4), 2);
						} while(cursor.moveToNext());
					}
				cursor.close();
			} catch (Exception e) {
				cursor.close();
			}
			return lnImp;
		}

		/**
		 * Works in two passes over TmpCob. The first checks every row's payment breakdown against
		 * its collected amount and sets plError on any mismatch. Only if all rows pass does the
		 * second pass replace the Cobros and Pagares rows of marked documents. Afterwards TmpCob
		 * is reloaded and one audit record is written for the last deletion and one for the last
		 * insert.
		 */
		private void GrabaFinal() {
			int liApunte = 0, liApunteNew = 0, liApuProv = 0;
			int piMultiple;
			int liNumDevo;
			int pcEje, pcCen, pcTer, pcVto;
			float pcDoc;
			float lnImpPag = 0;
			float lnEfectivo = 0, lnImpA = 0;
			float lnCob = 0;
			String pcSer = "", lcTip = "";
			String lcFeV = "";
			String pcFcCod = "", pcDos = "", lcHoraActual="";
			String pcPagareNUM;
			String pcPagareVto;
			float pcAppsMovil,pcTarjeta,pcTalon,pcPagare,pcTransferencia,pcPicos,pcOtros;
			// Base added to temporary apunte numbers, so that saved note apuntes do not clash with
			// those already in Cobros.
			int liSigApunte = gestorCOBROS.sigApunteID();	// Siguiente apunte de Cobros
			plError = false;

			Cursor cursor = db.rawQuery("SELECT * FROM TmpCob ORDER BY fcM", null);
			try {
				if (cursor.moveToFirst()) {
					do {
						// Read as (apunte != 0 and column 25 == 0) or group != 0, that is, rows
						// paid as part of a group or through notes; every other row is checked on
						// its own.
						if (cursor.getInt(21)!=0 && cursor.getInt(25)==0 || cursor.getInt(31)!=0 ){ //Multiples recibos
							// For a group, the collected total of all its rows must equal this
							// row's cash plus breakdown, which every group row carries.
							if (cursor.getInt(31)!=0) {									//Obtenemos datos totales si viene de multiples
								lnCob = obtenerPagado(cursor.getInt(31), true);
								lnImpA = cursor.getFloat(10) + cursor.getFloat(22) + cursor.getFloat(23) + cursor.getFloat(24) + cursor.getFloat(25)
										+ cursor.getFloat(26) + cursor.getFloat(27) + cursor.getFloat(28) ;
								if (lnCob != lnImpA) {
									plError = true;
								}
							} else {
								// For a note apunte, the collected total of its rows must equal
								// the sum of its TmpPagCob amounts.
								if(cursor.getInt(21)!=0) {
									lnCob = obtenerPagado(cursor.getInt(21), false);
									lnImpA = obtenerPagadoPagares(cursor.getInt(21));
									if (lnCob != lnImpA) {
										plError = true;
									}
								}
							}
						} else {
							// A single row passes when cash equals collected, or when collected
							// equals cash plus breakdown rounded to two decimals. For example,
							// collected 100 with cash 40 and card 60 passes, while cash 40 and
							// card 50 fails.
							if (cursor.getFloat(10) != cursor.getFloat(9) && cursor.getFloat(9) != MdShared.Redondea(cursor.getFloat(10) + cursor.getFloat(22)
									+ cursor.getFloat(23) +  cursor.getFloat(24) +  cursor.getFloat(25) +  cursor.getFloat(26)
									+ cursor.getFloat(27) + cursor.getFloat(28),2)) {
								plError = true;
							}
						}
					}
					while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
				cursor.close();
			}

			int liCobrado = 0, liBorrado = 0, liSigID;
			String pcDoc1="", pcDoc2="";
			float pcImp1 = 0 , pcImp2 = 0;
			if (!plError) {
				cursor = db.rawQuery("SELECT * FROM TmpCob ORDER BY fcM", null);
				try {
					if (cursor.moveToFirst()) {
						do {
							// Rows marked "1", or with column 32 equal to 1, are saved; unmarked
							// rows are skipped and their existing Cobros rows stay untouched.
							if ((cursor.getString(14).trim().equals("1")) || (cursor.getInt(32) == 1)){
								lnCob = cursor.getFloat(9);
								lnEfectivo = cursor.getFloat(10);

								lnCob = MdShared.Redondea(lnCob, 2);
								lnEfectivo = MdShared.Redondea(lnEfectivo, 2);

								pcFcCod 	= cursor.getString(1);		// Documento
								pcEje 		= cursor.getInt(2);			// Ejercicio
								pcSer 		= cursor.getString(3);		// Serie
								pcCen 		= cursor.getInt(4);			// Centro
								pcTer 		= cursor.getInt(5);			// Terminal
								pcDoc 		= cursor.getFloat(6);		// Numero Doc
								pcVto 		= cursor.getInt(7);			// Vto Doc
								pcDos		= cursor.getString(11);		// Num. diposito doc.
								lcFeV		= cursor.getString(13);		// fdCobFeV - Fecha Vto.
								lnImpPag = cursor.getFloat(18);			// fdCobImpPag
								lcTip = cursor.getString(19);			// fdCobTip
								liNumDevo = cursor.getInt(20);
								liApunte = cursor.getInt(21);			// separa Cobros de Pagarés
								pcAppsMovil = cursor.getFloat(22) ;
								pcTarjeta = cursor.getFloat(23);
								pcTalon = cursor.getFloat(24);
								pcPagare = cursor.getFloat(25);
								pcTransferencia = cursor.getFloat(26);
								pcPicos = cursor.getFloat(27);
								pcOtros = cursor.getFloat(28);
								pcPagareNUM = cursor.getString(29);
								pcPagareVto= cursor.getString(30);
								piMultiple = cursor.getInt(31);

								// *****************************************  DELETE
								String[] lcClaves = { pcCodCli, String.valueOf(pcSer), String.valueOf(pcFcCod) };
								String consultaex = "SELECT * FROM Cobros WHERE fcCobCod = ?";
								consultaex += " AND Cobros.fiCobEje = " + String.format(Locale.getDefault(), "%04d",pcEje);
	                            consultaex += " AND Cobros.fcCobSer = ?";
	                            consultaex += " AND Cobros.fiCobCen = " + String.format(Locale.getDefault(), "%d",pcCen);
	                            consultaex += " AND Cobros.fiCobTer = " + String.format(Locale.getDefault(), "%02d",pcTer);
	                            consultaex += " AND Cobros.fdCobNum = " + String.format(Locale.getDefault(), "%f",pcDoc).replace(",", ".");
	                            consultaex += " AND Cobros.fiCobVto = " + String.format(Locale.getDefault(), "%02d",pcVto) ;
	                            consultaex += " AND Cobros.fcCobDocum = ?";
								consultaex += " AND Cobros.fiCobNumDevo = " + String.format(Locale.getDefault(), "%d",liNumDevo);

								// ExecuteScalar counts matching rows; when some exist, their notes
								// are deleted first and then the rows themselves.
								int resulDel = ExecuteScalar(consultaex, lcClaves);
	                            if(resulDel >0) {
									consultaex = "SELECT fiCobApunte FROM Cobros WHERE fcCobCod = ?";
									consultaex += " AND Cobros.fiCobEje = " + String.format(Locale.getDefault(), "%04d",pcEje);
									consultaex += " AND Cobros.fcCobSer = ?";
									consultaex += " AND Cobros.fiCobCen = " + String.format(Locale.getDefault(), "%d",pcCen);
									consultaex += " AND Cobros.fiCobTer = " + String.format(Locale.getDefault(), "%02d",pcTer);
									consultaex += " AND Cobros.fdCobNum = " + String.format(Locale.getDefault(), "%f",pcDoc).replace(",", ".");
									consultaex += " AND Cobros.fiCobVto = " + String.format(Locale.getDefault(), "%02d",pcVto) ;
									consultaex += " AND Cobros.fcCobDocum = ?";
									consultaex += " AND Cobros.fiCobNumDevo = " + String.format(Locale.getDefault(), "%d",liNumDevo);
									Cursor cursor2 = db.rawQuery(consultaex, lcClaves);

	                                // Each existing apunte has its Pagares rows deleted, and every
	                                // Cobros row pointing at it is set back to 0.
	                                if (cursor2.moveToFirst()) {
	                                    do {
	                                        liApuProv = cursor2.getInt(0);
	                                        if(liApuProv != 0){
	                                            consultaex="DELETE FROM Pagares WHERE Pagares.fiPGApunte = "+liApuProv;
	                                            db.execSQL(consultaex);

	                                            consultaex = "UPDATE Cobros SET fiCobApunte = "+"0"+" WHERE fiCobApunte = " +liApuProv ;
	                                            db.execSQL(consultaex);
	                                        }
	                                    } while (cursor2.moveToNext());
	                                }
	                                cursor2.close();

		                            // The finally block records this document for the deletion
		                            // audit even if execSQL throws; the exception then leaves the
		                            // loop through the outer catch.
		                            consultaex = "DELETE FROM Cobros WHERE fcCobCod = ?";
									consultaex += " AND Cobros.fiCobEje = " + String.format(Locale.getDefault(), "%04d",pcEje);
		                            consultaex += " AND Cobros.fcCobSer = ?";
		                            consultaex += " AND Cobros.fiCobCen = " + String.format(Locale.getDefault(), "%d",pcCen);
		                            consultaex += " AND Cobros.fiCobTer = " + String.format(Locale.getDefault(), "%02d",pcTer);
		                            consultaex += " AND Cobros.fdCobNum = " + String.format(Locale.getDefault(), "%f",pcDoc).replace(",", ".");
		                            consultaex += " AND Cobros.fiCobVto = " + String.format(Locale.getDefault(), "%02d",pcVto) ;
		                            consultaex += " AND Cobros.fcCobDocum = ?";
		                            consultaex += " AND Cobros.fiCobNumDevo = " + String.format(Locale.getDefault(), "%d",liNumDevo);
		                            try {
		                            	db.execSQL(consultaex, lcClaves);
		                            } finally {
			                            liBorrado = 1;
										pcDoc1 = pcFcCod;
										pcImp1 = lnCob;
		                            }
	                            }

								//*******************************************

								if(lnCob!=0 ) {		//Si hay cobro
									lcHoraActual = getHoraActual();
									liApunteNew = 0;
									// Temporary apunte numbers are shifted by liSigApunte; for
									// example, a next id of 40 and a temporary apunte of 2 give
									// 42.
									if (liApunte != 0) {
										liApunteNew = liSigApunte + liApunte;
									}

									try {
										liSigID = gestorCOBROS.siguienteID();	// Buscamos siguiente ID+1 de Cobros
										// Amounts are written with two decimals and commas turned
										// into dots, for the same locale reason as the key. Text
										// values are bound as parameters, and the breakdown values
										// are added through string concatenation.
										String consulta = "INSERT INTO Cobros(fiCob_Ind, fcCobCod, fiCobEje, fcCobSer, fiCobCen, fiCobTer, fdCobNum, fiCobVto, fcCobDocum, fcCobDos, fiCobAgente, fcCobFea, fdCobCobrado, fdCobEfectivo, fcCobFeV, fcCobHora, fdCobTotal, fcCobPagare, fcCobPagVto, fdCobImpPag, fcCobTip, fiCobNumDevo, fiCobApunte,fdCobAppsMovil , fdCobTarjeta ,fdCobTalon , fdCobPagare , fdCobTransferencia , fdCobPicos ,fdCobOtros ,fcCobPagareNum , fcCobPagareVto,fiCobMultiple ) ";
										consulta += "VALUES (" + String.format(Locale.getDefault(), "%d",liSigID) + ",";
										consulta += "?,";						// fcCobCod
										consulta += String.format(Locale.getDefault(), "%04d",pcEje ) + ",";					// fcCobEje
										consulta += "?,";							// fcCobSer
										consulta += String.format(Locale.getDefault(), "%d",pcCen ) + ",";					// fiCobCen
										consulta += String.format(Locale.getDefault(), "%02d",pcTer ) + ",";					// fiCobTer
										consulta += String.format(Locale.getDefault(), "%f",pcDoc).replace(",", ".") + ",";		// fcCobDocu
										consulta += String.format(Locale.getDefault(), "%02d",pcVto ) + ",";					// fiCobVto
										consulta += "?,";						// fcCobDocum
										consulta += "?,";						// fcCobDos
										consulta += String.format(Locale.getDefault(), "%d",oGeneral.getAge()) + ",";			// fiCobAgente
										consulta += "?,";				// fcCobFea
										consulta += String.format(Locale.getDefault(), "%.2f",lnCob).replace(",", ".") + ",";		// fdCobCobrado(Final)
										consulta += String.format(Locale.getDefault(), "%.2f",lnEfectivo).replace(",", ".") + ",";	// fdCobEfectivo(Final)
										consulta += "?,";						// fcCobFeV
										consulta += "?,";					// fcCobHora
										consulta += String.format(Locale.getDefault(), "%.2f",lnCob).replace(",", ".") + ",";		// fdCobTotal(Final)
										consulta += "'" + "" + "',";							// fcCobPagare
										consulta += "'" + "" + "',";							// fcCobPagVto
										consulta += String.format(Locale.getDefault(), "%.2f",lnImpPag).replace(",", ".") + ",";	// fdCobImpPag
										consulta += "?,";						// fcCobTip
										consulta += String.format(Locale.getDefault(), "%d",liNumDevo) + ",";								// fiCobNumDevo
										consulta += String.format(Locale.getDefault(), "%d",liApunteNew) + "," + pcAppsMovil + "," + pcTarjeta+ "," + pcTalon+ "," + pcPagare+
												","+ pcTransferencia+ ","+ pcPicos+ ","+ pcOtros+ ",?,?,"+ piMultiple+ ")";	// fiCobApunte
										db.execSQL(consulta, new Object[] { pcCodCli, String.valueOf(pcSer), String.valueOf(pcFcCod),
												String.valueOf(pcDos), getFechaActual(), String.valueOf(lcFeV), lcHoraActual,
												String.valueOf(lcTip), String.valueOf(pcPagareNUM), String.valueOf(pcPagareVto) });

										// The row's notes are saved under the new apunte and
										// removed from TmpPagCob.
										if (liApunte != 0) {
	                                        gestorPAGARES.GrabaPagares(liApunte,liApunteNew);
	                                        gestorTMPPAGCOB.BorraApunte(liApunte);
										}

										liCobrado =1;
									} finally {
										pcDoc2 = pcFcCod;
										pcImp2 = lnCob;
									}

									plCobModifica = false;
								}
							}
						} while(cursor.moveToNext());
					}
					cursor.close();
				} catch (Exception ex) {
					cursor.close();
				}
			} else {
				plError = true;
			}

			// Reloading after the save makes the list show the stored state before the caller
			// moves on.
			CargaPen();

			// A GPS position is used only when the "sdGPS" preference is on and a location can be
			// obtained; otherwise the plain audit table is used. Code 995 goes with the last
			// deletion and 996 with the last insert.
			ServGPS = null;
			if(plshServicioGPS) {
				ServGPS = new ServicioGPS(this);
			}
			if (ServGPS != null && ServGPS.canGetLocation()) {
				if (liBorrado == 1) {
					gestorAUDIGPS.Graba(995, oCliente.getCodigo(), oCliente.getDE(), 0, 0, "", "", 0, 0, 0, oAgente.getCodigo(),
						pcImp1, pcDoc1,ServGPS.getLatitude(),ServGPS.getLongitude());
				}
				if (liCobrado == 1) {
					gestorAUDIGPS.Graba(996, oCliente.getCodigo(), oCliente.getDE(), 0, 0, "", "", 0, 0, 0, oAgente.getCodigo(),
						pcImp2, pcDoc2, ServGPS.getLatitude(), ServGPS.getLongitude());
				}
			}else{
				if(liBorrado == 1){
					gestorAUDI.Graba(995,oCliente.getCodigo(),oCliente.getDE(),0,0,"","",0,0,0,oAgente.getCodigo(),
							pcImp1,pcDoc1);
				}
				if (liCobrado == 1) {
					gestorAUDI.Graba(996, oCliente.getCodigo(), oCliente.getDE(), 0, 0, "", "", 0, 0, 0, oAgente.getCodigo(),
						pcImp2, pcDoc2);
				}
			}

			// The location service is stopped whenever it was created, whichever audit path was
			// taken.
			if (ServGPS != null) {
				ServGPS.stopUsingGPS();
			}
		}

		/**
		 * Sums column 4 of the TmpPagCob rows for one apunte, rounded to two decimals, giving 0
		 * when there are none.
		 */
		private float obtenerPagadoPagares(int piIndCob) {
			float pnPagadoPag=0;
			String lcsql = "SELECT * FROM TmpPagCob where fiTPCApunte = " + piIndCob;

			Cursor crPagCob = db.rawQuery(lcsql, null);
			try {
				if (crPagCob.moveToFirst()) {
					do {
						pnPagadoPag +=crPagCob.getFloat(4);
					} while(crPagCob.moveToNext());
				}
				crPagCob.close();
			} catch (Exception ex) {
				crPagCob.close();
			}
			pnPagadoPag = MdShared.Redondea(pnPagadoPag, 2);

			return pnPagadoPag;
		}

		/**
		 * Sums the collected column 9 of the TmpCob rows in one group (opcional true) or under one
		 * apunte (false), rounded to two decimals.
		 */
		private float obtenerPagado(int piIndCob, boolean opcional) {
			float pnPagado=0;
			String lcsql;
			if(opcional){
				lcsql = "SELECT * FROM TmpCob WHERE fiTmpMultiple = " + piIndCob + " ORDER BY fiTmpMultiple ";
			} else{
				lcsql = "SELECT * FROM TmpCob WHERE fiApunte = " + piIndCob + " ORDER BY fiTmpMultiple ";
			}
			Cursor crTmpCob = db.rawQuery(lcsql, null);
			try {
				if (crTmpCob.moveToFirst()) {
					do {
						pnPagado+=crTmpCob.getFloat(9);
					} while(crTmpCob.moveToNext());
				}
				crTmpCob.close();
			} catch (Exception ex) {
				crTmpCob.close();
			}
			pnPagado = MdShared.Redondea(pnPagado, 2);

			return pnPagado;
		}

		/**
		 * Moves the route pointer stored in the general settings to the next route stop that has
		 * not been visited. Only done when SelCli is "2" or "3", with a separate branch for daily
		 * visits.
		 */
		private void GrabaNextVisita() {
			String lcSelRutEnv;
			boolean lcSiActual = false, lcSiSig = false, lcSiPrim = false;
			int liPrimRutE=0,liPrimOrdE=0;
			int liRutEnv=0,liOrdEnv=0;

			try {
				if (pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3")){
                    if (!plVisDiaria) {
                        int piNextRuta = oGeneral.getPosRuta();
                        int piNextOrden = oGeneral.getPosOrden();

                        lcSelRutEnv = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden ,ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdSwVis " +
                                "FROM ORDRUT WHERE ";
                        // Only stops whose first three characters of fcOrdSwVis are "000" are
                        // candidates.
                        lcSelRutEnv = lcSelRutEnv + "substr(ORDRUT.fcOrdSwVis, 1,3) ='000'";

                        Cursor cursor = db.rawQuery(lcSelRutEnv, null);
                        if (cursor.moveToFirst()) {
                            liRutEnv = 0;
                            liOrdEnv = 0;
                            do {
                                if (!lcSiPrim) {
                                    liPrimRutE = cursor.getInt(0); //Ruta Pri
                                    liPrimOrdE = cursor.getInt(1); //Ord Pri
                                    lcSiPrim = true;
                                }

                                // Runs before the match test, so the stop taken is the one read
                                // right after the current position.
                                if (lcSiActual && !lcSiSig) {		//Contiene datos siguiente al ultimo actual
                                    liRutEnv = cursor.getInt(0); // ruta envio
                                    liOrdEnv = cursor.getInt(1); // orden envio
                                    lcSiSig = true;
                                }

                                if (cursor.getInt(0) == piNextRuta && cursor.getInt(1) == piNextOrden) {
                                    lcSiActual = true;
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        // When the current position is not found, or is the last candidate, the
                        // pointer wraps to the first one. For example, with stops (1,1), (1,2),
                        // (1,3), a current (1,2) moves to (1,3), while a current (1,3) wraps to
                        // (1,1).
                        if (!lcSiActual || (lcSiActual && !lcSiSig)) {
                            liRutEnv = liPrimRutE;
                            liOrdEnv = liPrimOrdE;
                        }
                        gestorGEN.GrabaNextVisita("0", "0", "0", liRutEnv, liOrdEnv);    //0 Borramos visibilidad de Rutas

                    }//DIARIA NO
					// Daily mode limits candidates to the general day, ordered by day, shift and
					// index, and matches the current stop on route, order and index.
					if (pcCliEnvio.trim().equals("3") && plVisDiaria) {
						int piNextRuta = oGeneral.getPosRuta();
						int piNextOrden = oGeneral.getPosOrden();
						int piNextDia = oGeneral.getPosDia();
						int piNextInd = oGeneral.getPosInd();
						int lnOrden_Ind = 0;
						lcSelRutEnv = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden ,ORDRUT.fcOrdCli, ORDRUT.fiOrdDE,ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind, " +
								"ORDRUT.fcOrdSwVis, ORDRUT.fcOrdFreq " +
								"FROM ORDRUT WHERE ";
						lcSelRutEnv = lcSelRutEnv + "ORDRUT.fcOrdDiaSem = '" + String.format(Locale.getDefault(), "%d",piNextDia) + "' AND ";
						lcSelRutEnv = lcSelRutEnv + "substr(ORDRUT.fcOrdSwVis, 1,3) ='000'";
						lcSelRutEnv = lcSelRutEnv + " ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind";

						Cursor cursor = db.rawQuery(lcSelRutEnv, null);
						if (cursor.moveToFirst()) {
							liRutEnv = 0;
							liOrdEnv = 0;
							boolean fall = false;
							do {
								boolean plshowPass = true;
								// When Varios position 8 is "1", positions 9 and 10 equal to "0"
								// exclude stops with frequency QP and QI respectively; inactive
								// customers are skipped too.
								if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {
									if (oGeneral.getVarios().substring(9, 10).trim().equals("0") && cursor.getString(7).trim().equals("QP")) {
										plshowPass = false;
									}
									if (oGeneral.getVarios().substring(10, 11).trim().equals("0") && cursor.getString(7).trim().equals("QI")) {
										plshowPass = false;
									}
								}
								if (plshowPass){
									plshowPass = CliActivos(cursor.getString(2),cursor.getInt(3));
								}
								if (plshowPass){
									if (!lcSiPrim) {
										liPrimRutE = cursor.getInt(0); //Ruta Pri
										liPrimOrdE = cursor.getInt(1); //Ord Pri
										lcSiPrim = true;
									}

									// When the current stop belongs to this customer (fall), the
									// pointer moves to the next candidate; otherwise it keeps the
									// current route, order and index.
									if (lcSiActual && !lcSiSig) {		//Contiene datos siguiente al ultimo actual
										if(fall) {
											liRutEnv = cursor.getInt(0); // ruta envio
											liOrdEnv = cursor.getInt(1); // orden envio
											lnOrden_Ind = cursor.getInt(5);
										} else{
											liRutEnv = oGeneral.getPosRuta(); // ruta envio
											liOrdEnv = oGeneral.getPosOrden(); // orden envio
											lnOrden_Ind = oGeneral.getPosInd();
										}
										lcSiSig = true;
									}

									if (cursor.getInt(0) == piNextRuta && cursor.getInt(1) == piNextOrden && cursor.getInt(5) == piNextInd) {
										if (cursor.getString(2).trim().equals(oCliente.getCodigo().trim())) {
											fall = true;
										}
										lcSiActual = true;
									}
								}
							} while (cursor.moveToNext());
						}
						cursor.close();
						// The same wrap-around applies, but lnOrden_Ind keeps the value set in the
						// loop, or 0 if none was set.
						if (!lcSiActual || (lcSiActual && !lcSiSig)) {
							liRutEnv = liPrimRutE;
							liOrdEnv = liPrimOrdE;
						}

						gestorGEN.GrabaNextVisitaDiaria("0", "0", "1", liRutEnv, liOrdEnv, piNextDia, lnOrden_Ind);
					}
                }
			} catch (Exception ex) {
				Aviso("Error NextVisita: " + ex.getMessage());
			}
		}

	/**
	 * True when the customer has a row for this DE with fcCliSitu '1'. The database is reopened
	 * first if it was closed. A failed query makes ExecuteScalar return -1, which also counts as
	 * active here.
	 */
	private boolean CliActivos(String fcliCod,int fcliDe) {

		String lcsql = "";
		int liResul = 0;

		if (db == null || !db.isOpen()) {
			AbrirBD();
		}

		lcsql = "SELECT fcCliSitu FROM CLIENTES ";
		lcsql += "WHERE fcCliCod = ?";
		lcsql += " AND fiCliDE = " + String.format(Locale.getDefault(), "%03d",fcliDe);
		lcsql += " AND fcCliSitu = '1'";
		liResul = ExecuteScalar(lcsql, new String[] { String.valueOf(fcliCod) });

		return (liResul != 0);
	}

		/**
		 * lcCobrado is true when Cobros holds any row for this customer code, over all DEs and
		 * agents. It is stored on the route entry, daily mode also passing the work date, agent
		 * and weekday.
		 */
		public void MarcaVisita() {
			String lcSQLIMP ="";
		    	try {
					boolean lcCobrado = false;
					lcSQLIMP = "SELECT fdCobCobrado FROM Cobros ";
					lcSQLIMP += " WHERE fcCobCod = ?";

					Cursor cursor = db.rawQuery(lcSQLIMP, new String[] { pcCodCli });
					if (cursor.moveToFirst()) {
						do {
							lcCobrado = true;
						} while (cursor.moveToNext());
					}
					cursor.close();

					if (!plVisDiaria) {
						gestorORDRUT.MarcaCobro(pcCodCli, piDE, lcCobrado);
					} else {
						// DiaSemana already falls back to 2 on a parse error, so the default of 1
						// here only remains if it throws otherwise.
						int piDiaSem = 1;
						try {
							piDiaSem = DiaSemana();
						} catch (ParseException e) {

						}
						gestorORDRUT.MarcaCobroDiaria(pcCodCli, piDE, lcCobrado,oGeneral.getFecWork(),oGeneral.getAge(),piDiaSem);
					}
			    } catch (Exception e) {
			    	Aviso(e.getMessage());
		    	}
		}

	/**
	 * Parses the general work date as dd/MM/yyyy and returns Calendar.DAY_OF_WEEK, from 1 for
	 * Sunday to 7 for Saturday, or 2 when the date cannot be parsed.
	 */
	private int DiaSemana() throws ParseException {
		int piDiaSem = 0;
		SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
		String fecha2 = oGeneral.getFecWork();
		try {
			Date fecha1 = formatoFecha.parse(fecha2);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(fecha1);
			piDiaSem = calendar.get(Calendar.DAY_OF_WEEK);
		} catch (ParseException e) {
			piDiaSem = 2;
			e.printStackTrace();
		}
		return piDiaSem;
	}

		/**
		 * Time as HH:mm:ss, stored in fcCobHora.
		 */
		public static String getHoraActual() {
		    Date dateActual = new Date();
		    SimpleDateFormat formatoHora = new SimpleDateFormat ("HH:mm:ss");
		    return formatoHora.format(dateActual);
		}
		 
		/**
		 * Date as dd/MM/yyyy, stored in fcCobFea; due dates use yyyyMMdd instead.
		 */
		public static String getFechaActual() {
		    Date dateActual = new Date();
			SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
		    return formatoFecha.format(dateActual);
		}

		/////////////////////////////////////////////////////////////////////////////
		///////////////////////////  IMPRESIÓN //////////////////////////////////////
		/////////////////////////////////////////////////////////////////////////////
		private void Imprimir() {

			DialogoAviso( "Impresi\u00f3n recibo de cobro", "", "\u00bfConfirma IMPRESION?", true);

			if (plResul) {		
				Intent intent = new Intent(this, FrmImpriPendCobro.class);
				Bundle bundle = new Bundle();
					bundle.putString("Cliente", pcCodCli);
					bundle.putInt("DE", piDE);
					bundle.putString("NomF", pcNomF);
					bundle.putString("NomC", pcNomC);
					bundle.putInt("Ruta", piXXRuta);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

	/**
	 * The result arrives in onActivityResult under request code 555, where the note total is
	 * checked against pdTOTPagare.
	 */
	private void NewPagare(float pdTOTPagare,String lcVto) {
		Intent intent = new Intent(this,FrmVPPagare.class);
		intent.putExtra("Importe", pdTOTPagare);
		intent.putExtra("Fvto",lcVto);
		picodResp = 555;
		startActivityForResult(intent, 555);

	}

	/**
	 * Handles the breakdown screen (request 6) and the promissory-note screen (555); other request
	 * codes only reopen the database.
	 */
	@Override
	public void onActivityResult(int requestCode , int resultCode, Intent data){

		float lnCobrado = 0,lnImp =0, lnDebe=0;
		String pcPagareVto="";
		float pcAppsMovil=0,pcTarjeta=0,pcTalon=0,pcPagare=0,pcTransferencia=0,pcPicos =0,pcOtros = 0,pcCobrado =0,pcEfectivo=0;

		// Salida may have closed the database before a result arrives.
		if (!db.isOpen()) {
			AbrirBD();
		}

		// On any result other than cancel, the amounts come back as extras that are read as text
		// and converted with MdShared.StringToFloat; without data everything stays 0 and the note
		// number is empty.
		if (requestCode == piResulDesglose) {
			if (resultCode != RESULT_CANCELED) {
				String cPagare="";
				if(data != null) {
					cPagare = data.getExtras().get("pcPagareNUMDes").toString();
					pcPagareVto = data.getExtras().get("pcPagareVtoDes").toString();
					pcAppsMovil = MdShared.StringToFloat(data.getExtras().get("pdAppsMovilDes").toString());
					pcTarjeta = MdShared.StringToFloat(data.getExtras().get("pdTarjetaDes").toString());
					pcTalon = MdShared.StringToFloat(data.getExtras().get("pdTalonDes").toString());
					pcPagare = MdShared.StringToFloat(data.getExtras().get("pdPagareDes").toString());
					pcTransferencia = MdShared.StringToFloat(data.getExtras().get("pdTransferenciaDes").toString());
					pcPicos = MdShared.StringToFloat(data.getExtras().get("pdPicosDes").toString());
					pcOtros = MdShared.StringToFloat(data.getExtras().get("pdOtrosDes").toString());
					pcCobrado = MdShared.StringToFloat(data.getExtras().get("pdCobrado").toString());
					pcEfectivo = MdShared.StringToFloat(data.getExtras().get("pdEfectivo").toString());
				}
				// Several ticked rows share a new group id so that Totaliza and GrabaFinal treat
				// them as one payment; a single row gets group 0.
				int multiple = gestorTMPCOB.sigMultipleID();
				if(arChecks.size() == 1){
					multiple = 0;
				}
                for (int i = 0;i<arChecks.size();i++ ){
                    int piIndCob = arChecks.get(i);
					oTmpCob = gestorTMPCOB.leeInd(piIndCob);

					if (oTmpCob == null) {
						Aviso("No grabado el cobro");
					} else {
						float lnCobIndi = MdShared.Redondea(oTmpCob.getCob(), 2);

						lnDebe = MdShared.Redondea(oTmpCob.getPen(), 2);
						lnCobrado = MdShared.Redondea(oTmpCob.getCob(), 2);
						// The pending amount passed on is pending + collected − collected, so it
						// stays the row's current pending. For example, pending 0 and collected 80
						// give 0. Every row gets the same cash and breakdown totals.
						lnImp = (lnDebe + lnCobrado) - lnCobIndi;

						gestorTMPCOB.ReGrabaCHK2(piIndCob, lnImp, lnCobIndi, pcEfectivo, "", "", 0,pcAppsMovil,pcTarjeta,pcTalon,pcPagare,pcTransferencia,pcPicos,pcOtros,cPagare,pcPagareVto,multiple);
						}
				}

						// These run even when the loop found no row to update, so the list is
						// refreshed and arChecks is emptied after every result that was not
						// cancelled.
						plModifica = true;
                        plCobModifica=true;
                        RellenaList();
                        Totaliza();
                        arChecks.clear();

				}

		}

		// The notes entered must add up to pdTOTPagare. If they do not, TmpPagares is reset, the
		// ticked rows are unmarked and the user is warned; if they do, ValidaPagares moves the
		// notes into TmpPagCob.
		if (requestCode == 555) {	  //Pagare Normal
			if (pdTOTPagare != gestorTMPPAGARES.Acumulado()) {
				gestorTMPPAGARES.Acerado();
                limpiaPagares();
                Llenalist();
                Totaliza();
                Aviso("Importes de pagare no coinciden con el total");
			} else {
				if (gestorTMPPAGARES.Hay()) {
					ValidaPagares();
				}
			}
            arChecks.clear();

		}

 	}

    /**
     * Unmarks each ticked row in TmpCob; the caller rebuilds the list afterwards.
     */
    private void limpiaPagares() {
        for (int i = 0;i<arChecks.size();i++ ){
            int piIndCob = arChecks.get(i);
            oTmpCob = gestorTMPCOB.leeInd(piIndCob);
            if (oTmpCob != null) {

                gestorTMPCOB.MarcaCHK(piIndCob, false);
            }
        }
    }

    /**
     * Moves the notes waiting in TmpPagares into TmpPagCob under a new apunte. With plSwUnoSolo,
     * set by CierraDialogo, the apunte is also written onto the row held in oTmpCob; otherwise
     * GrabaPagare is told it is not a single document. Errors are swallowed, apart from clearing
     * plSwUnoSolo.
     */
    private void ValidaPagares() {
		int piApunteNew,liUltID;

		if(plSwUnoSolo){
			plSwUnoSolo = false;
			try {
				piApunteNew = gestorTMPPAGCOB.sigApunteID();
				// Any leftover TmpPagCob rows with the new apunte number are removed before the
				// notes are copied in.
				gestorTMPPAGCOB.BorraApunte(piApunteNew);

				gestorTMPCOB.GrabaPagare(piApunteNew, true);
				gestorTMPCOB.GrabaApunte(oTmpCob.getDoc(), oTmpCob.getEje(), oTmpCob.getSer(), oTmpCob.getCen(),
						oTmpCob.getTer(), oTmpCob.getNum(), oTmpCob.getVto(),oTmpCob.getiDevo(), piApunteNew);

				Cursor crPagares = db.rawQuery("SELECT * FROM TmpPagares", null);
				if (crPagares.moveToFirst()) {
					do {
						liUltID = gestorTMPPAGCOB.siguienteID(); // buscamos siguiente ID

						gestorTMPPAGCOB.GrabaTmp(liUltID, piApunteNew, crPagares.getString(1), crPagares.getString(2), crPagares.getFloat(3));
					} while (crPagares.moveToNext());
				}
				crPagares.close();
				gestorTMPPAGARES.Acerado();
			}catch (Exception e){
				plSwUnoSolo=false;
			}
		} else {
			try {
				piApunteNew = gestorTMPPAGCOB.sigApunteID();
				gestorTMPPAGCOB.BorraApunte(piApunteNew);
				gestorTMPCOB.GrabaPagare(piApunteNew, false);
				Cursor crPagares = db.rawQuery("SELECT * FROM TmpPagares", null);
				if (crPagares.moveToFirst()) {
					do {
						liUltID = gestorTMPPAGCOB.siguienteID(); // buscamos siguiente ID

						gestorTMPPAGCOB.GrabaTmp(liUltID, piApunteNew, crPagares.getString(1), crPagares.getString(2), crPagares.getFloat(3));
					} while (crPagares.moveToNext());
				}
				crPagares.close();
				gestorTMPPAGARES.Acerado();
			}catch (Exception e){

			}
		}
		}

	/**
	 * Opens the generic list screen with mode "1" and the apunte, to show that apunte's notes.
	 */
	private void InfoPagares(int apunteInformacion) {
		Intent intent = new Intent(this, FrmListadoSimple.class);
		Bundle bundle = new Bundle();
		bundle.putString("cTitulo1", "Listado pagares");
		bundle.putString("cTitulo2", "");
		bundle.putString("cValor1","1");
		bundle.putString("cValor2", "");
		bundle.putString("cValor3", "");
		bundle.putInt("iValor1",apunteInformacion);
		bundle.putInt("iValor2", 0);
		bundle.putInt("iValor3", 0);
		intent.putExtras(bundle);
		startActivity(intent);
	}

		/**
		 * Called once from LoadFrm. It fills arrDE, which is never cleared, with the customer's
		 * DEs formatted to three digits, and installs the listeners that reload the list when the
		 * DE checkbox or the selection changes.
		 */
		private void CargaSpinerDE(String piCodCli) {
			lyDE.setVisibility(View.GONE);
			chKDE.setSelected(false);
			spDE.setVisibility(View.GONE);
			try {
				// Llenamos el spinner con las DE del cliente
				String lcSql = "Select fiCliDE From CLIENTES where fcCliCod = ?";
				// The customer code is padded to 10 characters with MdShared.LPAD for this lookup.
				Cursor cursor = db.rawQuery(lcSql, new String[] { MdShared.LPAD(piCodCli, 10) });
				if (cursor.moveToFirst()) {
					do {
						// The DE filter is shown only when the customer has a non-zero DE.
						if(cursor.getInt(0)!=0){
							lyDE.setVisibility(View.VISIBLE);
							}
						String lcdeE = String.format(Locale.getDefault(), "%03d",cursor.getInt(0));
						oCombo = new Combo(lcdeE, lcdeE);
						arrDE.add(oCombo);
					}
					while (cursor.moveToNext());
				}
				cursor.close();

				adapDE = new IncilinAdapter(this, arrDE);
				spDE.setAdapter(adapDE);
				spDE.setSelection(0);

				chKDE.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						CheckBox marca = (CheckBox) v;
						if (marca.isChecked()) {
							spDE.setVisibility(View.VISIBLE);
							spDE.setSelection(0);
							CargaPen();
							Llenalist();
							Totaliza();
						} else {
							spDE.setVisibility(View.GONE);
							CargaPen();
							Llenalist();
							Totaliza();
						}
					}
				});

				// Spinner also reports its initial selection once laid out, so this listener
				// triggers one more reload after the first display.
				spDE.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						CargaPen();
						Llenalist();
						Totaliza();
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			} catch (Exception ex) {
				spDE.setVisibility(View.GONE);
				Toast.makeText(this, "CargaSpDE() " +ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

	private void CargarDatosDesglose(){
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pdAppsMovil = prefe.getFloat("pdAppsMovil", 0);
		pdTarjeta = prefe.getFloat("pdTarjeta", 0);
		pdTalon = prefe.getFloat("pdTalon", 0);
		pdPagare = prefe.getFloat("pdPagare", 0);
		pdTransferencia = prefe.getFloat("pdTransferencia", 0);
		pdPicos = prefe.getFloat("pdPicos", 0);
		pdOtros = prefe.getFloat("pdOtros", 0);
		pcPagareNUM = prefe.getString("pcPagareNUM", "");
		pcPagareVto = prefe.getString("pcPagareVto", "");
	}

	/**
	 * Zeroes the breakdown preferences with commit, which writes them before the line dialog
	 * opens.
	 */
	private void GrabarSharesCero(){
		SharedPreferences.Editor medit = getSharedPreferences("parametros",
				Context.MODE_PRIVATE).edit();
		medit.putFloat("pdAppsMovil",0);
		medit.putFloat("pdTarjeta",0);
		medit.putFloat("pdTalon",0);
		medit.putFloat("pdPagare",0);
		medit.putFloat("pdTransferencia",0);
		medit.putFloat("pdPicos",0);
		medit.putFloat("pdOtros",0);
		medit.putString("pcPagareNUM","");
		medit.putString("pcPagareVto","");
		medit.commit();
	}

	/**
	 * A TmpCob row with fiApunte 1 counts as a note not yet confirmed and blocks the pagaré
	 * button.
	 */
	private boolean compruebaPagareSinCobrar() {
		String lcSQL;
		Cursor cursor;
		boolean llResul = true;

		lcSQL = "SELECT * FROM TmpCob WHERE fiApunte = 1";
		cursor = db.rawQuery(lcSQL , null);

		if(cursor.moveToFirst()) {
			llResul = false;	// Pagare anterior no confirmado
		}
		cursor.close();

		return llResul;
	}

	/**
	 * Applies the line dialog's result; only the "YES" button changes anything. The breakdown is
	 * kept for the next breakdown screen, TmpPagares is emptied when no note amount was given, and
	 * the row is rewritten on one of two paths. arChecks is cleared on every exit.
	 */
	private void CierraDialogo(int piInd, String pcSalidaBtn, float pdImp2, float pdEfecAdelantado2, String pcTipoPagare, String pcPagareDoc, float pcAppsMovil, float pcTarjeta, float pcTalon, float pcPagare, float pcTransferencia, float pcPicos, float pcOtros, String pcPagareNUM, String pcPagareVto) {
		float lnCobrado = 0,lnImp =0, lnDebe=0;

		if(pcSalidaBtn.trim().equals("YES")) {//pulsado BTN "YES"

			this.pdAppsMovil = pcAppsMovil;
			this.pdTarjeta = pcTarjeta;
			this.pdTalon = pcTalon;
			this.pdPagare = pcPagare;
			this.pdTransferencia = pcTransferencia;
			this.pdPicos = pcPicos;
			this.pdOtros = pcOtros;
			this.pcPagareNUM = pcPagareNUM;
			this.pcPagareVto = pcPagareVto;
			if(pcPagare == 0){
				db.execSQL("DELETE FROM TmpPagares");
			}

			// From the note path the pending amount becomes pending + collected − entered amount;
			// for example, pending 100, collected 0 and entered 60 leave 40.
			if (pcTipoPagare.trim().equals("RecogePagare")) {
				// Desde un Pagare
				oTmpCob = gestorTMPCOB.leeInd(piInd);
				if (oTmpCob == null) {
					Aviso("No grabado el cobro");
				} else {
					lnDebe = MdShared.Redondea(oTmpCob.getPen(), 2);
					lnCobrado = MdShared.Redondea(oTmpCob.getCob(), 2);
					lnImp = (lnDebe + lnCobrado) - pdImp2;

					// Actualizar registro
					gestorTMPCOB.ReGrabaCHK(piInd, lnImp, pdImp2, pdEfecAdelantado2, pcTipoPagare, pcPagareDoc, 0,pcAppsMovil,pcTarjeta,pcTalon,pcPagare,pcTransferencia,pcPicos,pcOtros,pcPagareNUM,pcPagareVto,0);

					// The note covers the entered amount minus the cash already given, for example
					// 60 − 10 = 50. The note screen opens with the document's due date, and
					// plSwUnoSolo makes ValidaPagares tie the notes to this row.
					if (pdImp2 != 0) {					//cobro con Pagare
							pdTOTPagare = pdImp2 - pdEfecAdelantado2;
							pdTOTPagare = MdShared.Redondea(pdTOTPagare,2);
							NewPagare(pdTOTPagare, oTmpCob.getFeV());
							plSwUnoSolo = true;
							plModifica = true;
							plCobModifica = true;
					} else {
						//Cobro sin Pagare
						plModifica = true;
						plCobModifica = true;
						RellenaList();
					}
					}
			} else {
				// Desde un cobro
				oTmpCob = gestorTMPCOB.leeInd(piInd);
				if (oTmpCob == null) {
					Aviso("No grabado el cobro");
				} else {
					plSwUnoSolo = true;
					if(pcPagare != gestorTMPPAGARES.Acumulado() ){
						gestorTMPPAGARES.Acerado();
					} else {
						if (gestorTMPPAGARES.Hay()) {
							ValidaPagares();

						}}
					lnDebe = MdShared.Redondea(oTmpCob.getPen(), 2);
					lnCobrado = MdShared.Redondea(oTmpCob.getCob(), 2);
					lnImp = (lnDebe + lnCobrado) - pdImp2;

					// Actualizar registro
					gestorTMPCOB.ReGrabaCHK2(piInd, lnImp, pdImp2, pdEfecAdelantado2, pcTipoPagare, pcPagareDoc, 0,pcAppsMovil,pcTarjeta,pcTalon,pcPagare,pcTransferencia,pcPicos,pcOtros,pcPagareNUM,pcPagareVto,0);
					plModifica = true;
					plCobModifica = true;

					RellenaList();
				}
			}
		}
        arChecks.clear();
	}

	/**
	 * Opens PendCobroDialog for one TmpCob row with its amounts, the last breakdown, the cash
	 * limit from the general settings and the agent's VAR flags. Its result comes back through
	 * myListener into CierraDialogo.
	 */
	private void DialogoLIN(int piInd, String pcDocu,int piEje, String pcSer,int piCen,int piTer,float pdNumDoc, int numero,
			float pdPen, float pdCob,float pdEfe, String pcDos, String pcFec, String pcFev, String pcFcM, float pdTotDoc,
			String pcPagare, String pcFecVto,float pdPag, String pcTip,int piApunte,float pdAppsMovil,float pdTarjeta,float pdTalon,float pdPagare,float pdTransferencia,
			float pdPicos,float pdOtros,String pcPagareNUM,String pcPagareVto) {

		PendCobroDialog nada = new PendCobroDialog (this, myListener);
		nada.piInd = piInd;
		nada.pcDocu = pcDocu;
		nada.piEje = piEje;
		nada.pcSer = pcSer;
		nada.piCen = piCen;
		nada.piTer = piTer;
		nada.pdNum = numero;
		// The pending amount is rounded to two decimals before display; the other amounts are
		// passed unchanged.
		nada.pdPen = MdShared.Redondea(pdPen, 2);
		nada.pdCob = pdCob;
		nada.pdEfe = pdEfe;
		nada.pcFec = pcFec;
		nada.pcFev = pcFev;
		nada.pcPagare = pcPagare;
		nada.pcFecVto = pcFecVto;
		nada.pdTotDoc = pdTotDoc;
		nada.piApunte = piApunte;
		nada.dGenMaxEfe = oGeneral.getMaxEfe();
		nada.cAgeVAR = oAgente.getVAR();
		nada.plUsuPagares = plUsuPagares;
		nada.pdAppsMovil = pdAppsMovil;
		nada.pdTarjeta = pdTarjeta;
		nada.pdTalon = pdTalon;
		nada.pdPagare = pdPagare;
		nada.pdTransferencia = pdTransferencia;
		nada.pdPicos = pdPicos;
		nada.pdOtros = pdOtros;
		nada.pcPagareNUM = pcPagareNUM;
		nada.pcPagareVto = pcPagareVto;
		nada.pcCliente = oCliente.getCodigo();
		nada.piDeCli = oCliente.getDE();
		nada.pcShLicencia = pcShLicencia;

		nada.setCanceledOnTouchOutside(false);
		nada.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		nada.show();
	}

	/**
	 * Close callback for PendCobroDialog, assigned at the end of onCreate.
	 */
	public PendCobroDialog.myOnClickListener myListener;
}
