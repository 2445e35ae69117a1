package quaritix.app;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import quaritix.WeService.WSEnvioCliente;
import quaritix.adapters.RutasAdapter;
import quaritix.bbdd.GestorNECli;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.OrdRutas;
import quaritix.uti.DialogoInci;

/**
 * Sales screen: loads the client, works out its route and sets up the document types and payment
 * options allowed by the agent's flags.
 */
public class FrmVentas extends Fragment implements DialogoInci.onSubmitListener, WSEnvioCliente.AsyncResponse {
	llamadasActivity mllamar;

	private SQLiteDatabase db;

	private Button btnOK;

	AutoCompleteTextView etCliente;
	private TextView lblRuta, lblDto;
	private TextView tvNombrefis, tvNombrecom, tvFreq;

	private TextView tvRuta;


	private CheckBox chkFac, chkLogi, chkPV, chkTR;

	private TextView tvTacto,tvgui;
	private TextView tvHora, tvtlf, tvtlf2;
	private EditText etDto, etDE;


	private CheckBox chkNE;
	private Spinner spProv;
	private Spinner spForpa;
	private Spinner spTipDoc;
	Spinner spRuta;



	private ImageButton ptbPenCob;


	private String pcDE, pcCodCli;
	private String pcNo;
	private String pcCliEnvio;
	private String pcProvNota;
	// ++ cuando viene del rutero
	private int piXXRuta, piXXOrden, piXXDia;


	private General oGeneral;
	private Agente oAgente;


	private GestorOrdRutas gestorORDRUT;
	private GestorNECli gestorNECli;


	private Cliente oCliente;
	private Combo oCombo;



	private ArrayAdapter<String> tipDocAdapter;
	private RutasAdapter adapRut;

	private final ArrayList<Combo> arrForpa = new ArrayList<>();
	private final ArrayList<Combo> arrRuta = new ArrayList<>();

	private boolean plYaCli;
	private boolean plVisDiaria = false;
	private boolean plSiDialog = false;
	private boolean plSiDepositos = false;
	private boolean plYaCus = false;
	private String pcYaLeida = "";
	private boolean plVienePedImp = false;


	/**Dia de la semana de la fecha de trabajo: 1-Do, 2-Lu, 3-Ma, 4-Mx, 5-Ju, 6-Vi, 7-Sa (2 si la fecha no es valida)*/
	private int DiaSemana() throws ParseException {
		SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		Date Fecha_1;

		int diaSemana;
		try {
			Fecha_1 = formatoFecha.parse(oGeneral.getFecWork());
			Calendar fecha = Calendar.getInstance();
			fecha.setTime(Fecha_1);
			diaSemana = fecha.get(Calendar.DAY_OF_WEEK);
		} catch (ParseException e) {
			diaSemana = 2;
			e.printStackTrace();
			Toast.makeText(getActivity(), "DiaSemana() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return diaSemana;
	}

	/**Averigua la ruta y el orden del cliente; si tiene varias rutas las carga en el spinner de rutas. Despues pinta la ruta.*/
	private void AveriguaRuta(String pcCli, int piDE) {

		String lcSQL_R;
		int Filas = 0;
		Cursor C2;
		try {
			// Reset first so a route from the previous client is never shown; PintaRuta at the end
			// runs even after an exception, so it always sees these values.
			piXXRuta = 0;
			piXXOrden = 0;
			piXXDia = 0;
			// getFun() must have at least three characters; a shorter value throws, is caught
			// below, and leaves the route at 0.
			if (oGeneral.getSelCli().trim().equals("3") && oGeneral.getFun().substring(2, 3).trim().equals("1")
					&& !oGeneral.getFecWork().trim().equals("")) {
				piXXDia = DiaSemana();
				// The day is compared as text against fcOrdDiaSem. If several rows match, the loop
				// keeps the last one, and Filas counts them all.
				lcSQL_R = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden FROM ORDRUT WHERE ORDRUT.fcOrdCli = ? AND ORDRUT.fiOrdDE = " + piDE + " AND ORDRUT.fcOrdDiaSem = '" + piXXDia + "'";
				C2 = db.rawQuery(lcSQL_R, new String[]{pcCli});
				if (C2.moveToFirst()) {
					do {
						piXXRuta = C2.getInt(0);
						piXXOrden = C2.getInt(1);
						Filas += 1;
					} while (C2.moveToNext());
				}  // si no result

				C2.close();
			}


			// ++++ sin ruta del dia: se buscan todas las rutas del cliente
			if (pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3")) {
				// All of the client's routes are searched only when no route was found for the day
				// and pcCliEnvio is "2" or "3".
				if (Filas == 0) {
					arrRuta.clear(); // es para el spinner
					// Route names come from RUTASWW only for daily visits with pcCliEnvio "3";
					// otherwise from RUTAS.
					if (plVisDiaria && pcCliEnvio.trim().equals("3")) {
						lcSQL_R = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, RUTASWW.fcRutWNom FROM ORDRUT, RUTASWW WHERE ORDRUT.fiOrdRuta = RUTASWW.fiRutWCod  AND ORDRUT.fcOrdCli = ? AND ORDRUT.fiOrdDE = " + piDE + " GROUP BY ORDRUT.fiOrdRuta";
					}
					else {
						lcSQL_R = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden, RUTAS.fcRutNom FROM ORDRUT, RUTAS WHERE ORDRUT.fiOrdRuta = RUTAS.fiRutCod  AND ORDRUT.fcOrdCli = ? AND ORDRUT.fiOrdDE = " + piDE + " GROUP BY ORDRUT.fiOrdRuta";
					}
					C2 = db.rawQuery(lcSQL_R, new String[]{pcCli});
					boolean writeStatus = false;
					if (C2.moveToFirst()) {
						do {
							// la primera ruta encontrada queda como ruta actual
							if (!writeStatus) {
								piXXRuta = C2.getInt(0);
								piXXOrden = C2.getInt(1);
								writeStatus = true;
							}
							// Route codes are zero-padded to three digits, for example 7 becomes
							// "007", matching the spinner codes.
							String pcCodRut = String.format(Locale.getDefault(), "%03d", C2.getInt(0));
							String pcRuta = C2.getString(2);
							oCombo = new Combo(pcCodRut, pcRuta);
							arrRuta.add(oCombo);
							Filas++;
						} while (C2.moveToNext());
					}
					C2.close();
					// The spinner appears only with two or more routes. With exactly one, that
					// route is used and the spinner stays as the caller left it.
					if (Filas > 1) {
						adapRut = new RutasAdapter(getActivity(), arrRuta);
						spRuta.setVisibility(View.VISIBLE);
						spRuta.setAdapter(adapRut);
						spRuta.setSelection(0);
					}
				}
			} // If pcCliEnvio = 2
		} // try contro cliente
		catch (Exception e) {
			Toast.makeText(getActivity(), "AveriguaRuta() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		PintaRuta(pcCli, piDE);
	}

	public void RecibeRutero(String pcCli, int piDE, int piRuta, int piOrden, boolean plSwBotones) {

		boolean plTemp;

		try {


			// Clearing these flags lets deposits and surveys be evaluated again for the new
			// client.
			plSiDepositos = false;

			plYaCus = false;

			pcCodCli = pcCli;
			// DE is padded for leeCliente and parsed back for PintaRuta, for example 5 becomes
			// "005" and then 5 again.
			pcDE = String.format(Locale.getDefault(), "%03d", piDE);
			piXXRuta = piRuta;
			piXXOrden = piOrden;
			// Painting the route before reading the client matters: piXXRuta now holds the
			// rutero's route, so PintaCli sees it non-zero and skips AveriguaRuta.
			PintaRuta(pcCodCli, Integer.parseInt(pcDE));

			if (plSwBotones) {
				PintaDOS(false);
			}

			plTemp = leeCliente(pcCodCli, pcDE);
			if (plTemp) {
				PintaCli(true);
			} else {
				pcNo = pcCodCli + "/" + pcDE;
				btnOK.setEnabled(true);
				DialogoAviso("Cliente Inexistente", "Cliente " + pcNo + " no existe", "", false);
				etCliente.setText("");
			}

		} catch (Exception e) {
			Toast.makeText(getActivity(), "RecibeRutero() " + e.getMessage(), Toast.LENGTH_LONG).show();

		}
	}

	public void PintaCli(boolean plRiVeno) {

		String lcCli;
		int j, liPosicion, liDE;
		boolean lTienePCOB;
		boolean lTienePNota;


		try {
			plVienePedImp = false;
			lcCli = oCliente.getCodigo();
			liDE = oCliente.getDE();

			lTienePCOB = TienePCOB(lcCli, liDE);
			lTienePNota = TieneNotas(lcCli, liDE);

			if (lTienePCOB) ptbPenCob.setVisibility(View.VISIBLE);
			else ptbPenCob.setVisibility(View.GONE);

			plYaCli = true;
			etCliente.setText(lcCli);
			etDE.setText(String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
			tvNombrefis.setText(oCliente.getNomFis());
			tvNombrecom.setText(oCliente.getNomCom());
			tvTacto.setText(oCliente.getPersona());
			tvtlf.setText(oCliente.getTelefono1());
			tvHora.setText(Horario(oCliente.getcMAper(),oCliente.getcMCier(),oCliente.getcTAper(),oCliente.getcTCier()));
			tvtlf2.setText(oCliente.getTelefono2());
			if (tvtlf2.getText().toString().trim().equals("")){ tvgui.setVisibility(View.GONE);}
			else{   tvgui.setVisibility(View.VISIBLE);}
			// The field is re-enabled before being refilled, because a previous client may have
			// left it disabled. It is disabled again when the agent's CAM flag starts with "0".
			if (!etDto.isEnabled()) {
				etDto.setEnabled(true);
			}
			etDto.setText(MdShared.fFormataVer(oCliente.getDto(), oGeneral.getDeciDto()));

			if (oAgente.getCAM().substring(0, 1).equals("0")) {
				etDto.setEnabled(false);
			}
			if (oCliente.getDto() > 0.0f) {
				lblDto.setText("% Quebranto:");
			} else {
				lblDto.setText("% Descuento:");
			}

			// getCliSW() is read by position (characters 9, 7, 5 and 3), so it must be at least
			// nine characters long, or the exception ends painting here.
			if (oCliente.getCliSW().substring(8, 9).equals("0")) {
				chkFac.setChecked(false);

			} else {
				chkFac.setChecked(true);

			}

			if (oCliente.getCliSW().substring(6, 7).equals("0")) {
				chkLogi.setChecked(false);
			} else {
				chkLogi.setChecked(true);
			}

			if (oCliente.getCliSW().substring(4, 5).equals("0")) {
				chkPV.setChecked(false);
			} else {
				chkPV.setChecked(true);
				chkPV.setFocusableInTouchMode(true);
				chkPV.setFocusable(true);
			}

			if (oCliente.getCliSW().substring(2, 3).equals("0")) {
				chkTR.setChecked(false);
			} else {
				chkTR.setChecked(true);
			}
			// The adapter persists between clients, so "Albaran" is removed for TipoFac 0 and
			// added back otherwise, but only if the agent's FAC flag is not "0".
			liPosicion = tipDocAdapter.getPosition("Albaran");
			if (oCliente.getTipoFac() == 0) {
				if (liPosicion != -1) {
					tipDocAdapter.remove("Albaran");
					tipDocAdapter.notifyDataSetChanged();
				}


			} else {
				if (liPosicion == -1 && !oAgente.getFAC().substring(0, 1).equals("0")) {
					tipDocAdapter.add("Albaran");
					tipDocAdapter.notifyDataSetChanged();
				}
			}

			boolean plVaNoEnt = false;
			if (!oAgente.getNE().substring(0, 1).equals("0")) {
				plVaNoEnt = true;
				liPosicion = tipDocAdapter.getPosition("Nota Entrega");
				if (liPosicion == -1) {
					tipDocAdapter.add("Nota Entrega");
					tipDocAdapter.notifyDataSetChanged();
				}

				// plVaNoEnt is always true here, so linkage alone decides it: VinculadoCli
				// returning 0 turns it off.
				if (plVaNoEnt) { // ++ comprobar si vinculado que si lo esta seguir.
					j = gestorNECli.VinculadoCli(lcCli, String.valueOf(liDE));
					if (j == 0) {
						plVaNoEnt = false;
					} else {
						plVaNoEnt = true;
					}
				}
			}

			if (plVaNoEnt) {
				chkNE.setChecked(true);
				chkNE.setVisibility(View.VISIBLE);

				liPosicion = tipDocAdapter.getPosition("Nota Entrega");
				spTipDoc.setSelection(liPosicion);

				spProv.setVisibility(View.VISIBLE);

				pcProvNota = "";
				CargaProvNE(lcCli, String.valueOf(liDE));
			} else {
				liPosicion = tipDocAdapter.getPosition("Nota Entrega");
				// The check box and provider spinner are hidden only when "Nota Entrega" was
				// present; otherwise their visibility is left unchanged.
				if (liPosicion != -1) {
					tipDocAdapter.remove("Nota Entrega");
					tipDocAdapter.notifyDataSetChanged();

					chkNE.setVisibility(View.GONE);
					spProv.setVisibility(View.GONE);
				}

				if (oAgente.getPED().substring(0, 1).equals("1") && oAgente.getFAC().substring(0, 1).equals("1")) {
					if (oAgente.getPriDoc().equals("1")) {
						if (oCliente.getTipoFac() == 0) {
							liPosicion = tipDocAdapter.getPosition("Factura");
							spTipDoc.setSelection(liPosicion);
						} else {
							liPosicion = tipDocAdapter.getPosition("Albaran");
							spTipDoc.setSelection(liPosicion);
						}
					} else {
						liPosicion = tipDocAdapter.getPosition("Pedido");
						spTipDoc.setSelection(liPosicion);
					}
				} else {
					if (oAgente.getFAC().substring(0, 1).equals("1")) {
						if (oCliente.getTipoFac() == 0) {
							liPosicion = tipDocAdapter.getPosition("Factura");
							spTipDoc.setSelection(liPosicion);
						} else {
							liPosicion = tipDocAdapter.getPosition("Albaran");
							spTipDoc.setSelection(liPosicion);
						}
					} else {
						liPosicion = tipDocAdapter.getPosition("Pedido");
						spTipDoc.setSelection(liPosicion);
					}
				}
			}   // end if plVaNoEnt

			// selecciona la forma de pago del cliente
			spForpa.setSelection(0);
			for (int i = 0; i < arrForpa.size(); i++) {
				// Payment codes are compared zero-padded, for example 12 becomes "012". With no
				// match, the first entry stays selected.
				if (arrForpa.get(i).getCod().trim().equals(String.format(Locale.getDefault(), "%03d", oCliente.getForPag()))) {
					spForpa.setSelection(i);
					break;
				}
			}
			etCliente.setText(lcCli);
			SegunDocumento(spTipDoc.getSelectedItem().toString());

			// The division and family filters stored for the previous client are cleared before
			// selling to this one.
			getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE).edit().remove("division").remove("familiaArt").remove("subfamiliaArt").commit();

			// ++ solo la primera vez que se lee este cliente
			if (!pcYaLeida.trim().equals(lcCli.trim())) {
				pcYaLeida = lcCli;
				if (lTienePNota) {
					AvisoNotasW(lcCli, liDE);
				}
				ObjePersonal(lcCli, liDE);
				TieneRGPD();
			}

			// The route spinner is hidden first. AveriguaRuta shows it again only when the client
			// has several routes and no route was supplied by the rutero.
			spRuta.setVisibility(View.GONE);
			if (piXXRuta == 0) {
				AveriguaRuta(oCliente.getCodigo(), oCliente.getDE());
			}
			TestMENU(lcCli, liDE);

		} catch (Exception e) {
			Toast.makeText(getActivity(), "PintaCli() " + e.getMessage(), Toast.LENGTH_LONG).show();

		}
	}


	
	private void PintaRuta(String pcCli, int piDE) {

		int piEncu;
		try {
			if (piXXRuta == 0) {
				spRuta.setVisibility(View.GONE);
				lblRuta.setVisibility(View.GONE);
				tvRuta.setVisibility(View.GONE);
			} else {
				OrdRutas pocoRuta;
				lblRuta.setVisibility(View.VISIBLE);
				tvRuta.setVisibility(View.VISIBLE);

				String lcRuta = String.format(Locale.getDefault(), "%03d", piXXRuta);
				// Order is appended only when non-zero, for example route 12 order 5 becomes
				// "012/005" and order 0 gives "012".
				if (piXXOrden != 0) {
					lcRuta = lcRuta + "/" + String.format(Locale.getDefault(), "%03d", piXXOrden); // orden
				}

				tvRuta.setText(lcRuta);
				pocoRuta = gestorORDRUT.Frecuencia(pcCli, piDE, piXXRuta);
				if (pocoRuta != null) {
					// codigo de frecuencia a su abreviatura
					tvFreq.setText("(" + pocoRuta.getcFreq() + ")");
					if (pocoRuta.getcFreq().trim().equals("1")) {
						tvFreq.setText("(S)");
					}
					if (pocoRuta.getcFreq().trim().equals("2")) {
						tvFreq.setText("(QI)");
					}
					if (pocoRuta.getcFreq().trim().equals("3")) {
						tvFreq.setText("(QP)");
					}
					if (pocoRuta.getcFreq().trim().equals("4")) {
						tvFreq.setText("(M1)");
					}
					if (pocoRuta.getcFreq().trim().equals("5")) {
						tvFreq.setText("(M2)");
					}
					if (pocoRuta.getcFreq().trim().equals("6")) {
						tvFreq.setText("(M3)");
					}
					if (pocoRuta.getcFreq().trim().equals("7")) {
						tvFreq.setText("(M4)");
					}
					if (pocoRuta.getcFreq().trim().equals("8")) {
						tvFreq.setText("(T1)");
					}
					if (pocoRuta.getcFreq().trim().equals("9")) {
						tvFreq.setText("(T2)");
					}
					if (pocoRuta.getcFreq().trim().equals("0")) {
						tvFreq.setText("(T3)");
					}
				} else {
					tvFreq.setVisibility(View.GONE);
				}
			}

			// Surveys are checked while plYaCus is false, even when there is no route (piXXRuta
			// 0).
			if (!plYaCus) {
				piEncu = TestEncuestas(pcCli, piDE, piXXRuta);
				if (piEncu > 0) consultaEncuestas(piEncu, pcCli, piDE, piXXRuta);
			}
			// The activity is told the route even when it is 0.
			mllamar.MandaRuta(piXXRuta);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "PintaRuta() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
/**Orden del cliente dentro de la ruta; 0 si no se encuentra */

	
	private int OrdenRuta(int piRuta, String pcCli, int piDE) {
		// When several rows match, the last row's order is returned.
		int piOrden = 0;
		try {
			String lcSQL = "SELECT ORDRUT.fiOrdOrden FROM ORDRUT WHERE ORDRUT.fcOrdCli = ? AND ORDRUT.fiOrdDE = " + piDE + " AND ORDRUT.fiOrdRuta = " + piRuta;

			Cursor c = db.rawQuery(lcSQL, new String[]{pcCli});
			if (c.moveToFirst()) {
				do {
					piOrden = c.getInt(0);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "OrdenRuta() " + e.getMessage(), Toast.LENGTH_LONG).show();

		}
		return piOrden;
	}

	
	private boolean TienePCOB(String lcCli, int liDE) {
		String lcSQL;

		int j;
		boolean plOk;
		plOk = false;

		try {
			if ((db == null) || (!db.isOpen())) {
				AbrirBD();
			}

			// Pending collections count only when the agent's COB flag starts with "1". A fourth
			// character of "1" limits them to this agent.
			if (oAgente.getCOB().substring(0, 1).equals("1")) {

				if (oAgente.getCOB().substring(3, 4).equals("1")) {
					lcSQL = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = ? AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
				} else {
					lcSQL = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = ?";
				}

				Cursor c2 = db.rawQuery(lcSQL, new String[]{lcCli});
				if (c2.moveToFirst()) {
					do {
						j = c2.getInt(0);
					} while (c2.moveToNext());

				}   // si no result
				else {
					j = 0;
				}
				c2.close();
				if (j != 0) {
					plOk = true;
				}
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "TienePCOB() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return plOk;
	}
	
	private boolean TieneDepo(String lcCli, int liDE) {
		boolean plOk = false;

		if ((db == null) || (!db.isOpen())) {
			AbrirBD();
		}
		try {
			int i = 0;
			// Only deposits with a non-empty article code are counted.
			String lcSQL = "SELECT COUNT(" + "fcDepArt" + ") FROM Depocli WHERE Depocli.fcDepCli = ? AND Depocli.fiDepDE = " + String.format(Locale.getDefault(), "%d", liDE) + " AND DepoCli.fcDepArt <> '' ";

			Cursor c2 = db.rawQuery(lcSQL, new String[]{lcCli});
			if (c2.moveToFirst()) {
				do {
					i = c2.getInt(0);
				} while (c2.moveToNext());
			}   // si no result

			else {
				i = 0;
			}
			c2.close();
			boolean plHay = i != 0;
			// The inventory is read only once per client; RecibeRutero resets plSiDepositos so the
			// next client reads it again.
			if (!plSiDepositos) {
				plSiDepositos = true;
				plSiDialog = false;
				leeInventario(oCliente.getCodigo(), oCliente.getDE());
			}
			plOk = plHay;
		}
		catch (Exception e) {
			// ante cualquier error no se consideran depositos
		}
		return plOk;
	}


	
	private boolean TieneMedio(String lcCli, int liDE) {
		String lcSQL;
		int i;
		boolean plOk;


		try {
			if ((db == null) || (!db.isOpen())) AbrirBD();


			lcSQL = "SELECT COUNT(fcMcMode) FROM Medios WHERE Medios.fcMcCli = ? AND Medios.fiMcDE = " + String.format(Locale.getDefault(), "%d", liDE);
			Cursor c2 = db.rawQuery(lcSQL, new String[]{lcCli});
			if (c2.moveToFirst()) {
				do {
					i = c2.getInt(0);
				} while (c2.moveToNext());
			}   // si no result
			else {
				i = 0;
			}
			c2.close();
			if (i == 0) plOk = false;
			else plOk = true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), "TieneMedio() " + e.getMessage(), Toast.LENGTH_LONG).show();
			plOk = false;
		}


		return plOk;
	}

	
	private boolean TieneEstad(String lcCli, int liDE) {

		String lcSQL;
		String[] laArgs;
		int i;

		boolean plOk;

		try {
			if ((db == null) || (!db.isOpen())) {
				AbrirBD();
			}

			// With no note provider selected, client statistics come from EstCli; otherwise from
			// NEstCli filtered by that provider.
			if (pcProvNota.trim().equals("")) {
				lcSQL = "SELECT COUNT(fcEstDocum) FROM EstCli WHERE EstCli.fcEstCli = ? AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", liDE);
				laArgs = new String[]{lcCli};
			} else {
				lcSQL = "SELECT COUNT(fcNEstDocum) FROM NEstCli WHERE NEstCli.fcNEstCli = ? AND NEstCli.fiNEstDE = " + String.format(Locale.getDefault(), "%d", liDE) + " AND NEstCli.fcNEstProv = ?";
				laArgs = new String[]{lcCli, pcProvNota};
			}

			Cursor c2 = db.rawQuery(lcSQL, laArgs);
			if (c2.moveToFirst()) {
				do {
					i = c2.getInt(0);
				} while (c2.moveToNext());
			}   // si no result
			else {
				i = 0;
			}
			c2.close();
			if (i == 0) {
				plOk = false;
			} else {
				plOk = true;
			}


		}
		catch (Exception e) {
			plOk = false;
			Toast.makeText(getActivity(), "TieneEstad() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return plOk;
	}

}
