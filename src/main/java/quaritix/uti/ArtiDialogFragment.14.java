package quaritix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import quaritix.app.R;
import quaritix.bbdd.GestorAlbCirLin;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.ArtiDat;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;

/**
 * Article line dialog. CampoMal checks the entered fields and returns "0" when all pass, otherwise
 * the code of the failing rule.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
		DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {

	/**
	 * Callback through which the host receives the accepted article and its order line.
	 */
	public interface onSubmitListener {
		void setOnSubmitListener(String articulo, PedidosLin oPedidosLin, boolean plPedImp, boolean pcUsuCered);
	}

	private Dialog dialogReserva = null;

	private Handler handler = null;
	public boolean plYabtnTrz = false;
	public int piPress;
	private boolean plEnvase, plDeposito, plPeso;
	public boolean plYaGrabada;
	public PedidosLin oPedidosLin;
	public PedidosCab oPedidosCab;
	public ArtiDat oArtiDat;
	public Articulo oArticulo;
	public GestorAlbCirLin gestorALBCIRLIN;
	public GestorTmpONE gestorONE;
	public General oGeneral;
	public String pcTipoTRZ, pcLoteAnt, pcNoVendido, pcHoja, pcTipoDocu, pcModi, pcUsuFUN, pcUsuVAR, pcUsuExiControl,
			pcShLicencia, pcDocDoc, pcShPedido;
	public int piDeciCan, piDeciPre, piDeciDto, piProm = 0;
	private boolean plResul;
	public SQLiteDatabase db;
	public boolean plSiReserva = false, plPedImp = false;
	public float pdCanAntes, pdCanMAX;

	private EditText etAlm, etBas, etLog, etCom, etUnd, etLote, etCan, etPrec, etDto;
	private Button btnDto;
	private CheckBox chkPre, chkOfe, chkCoe;
	Button btAceptar;

	/**
	 * With plYN true this blocks the caller in a nested message loop until Sí or No is pressed,
	 * and the answer is left in plSiReserva. With plYN false it returns at once, and Aceptar only
	 * dismisses the dialog and restores focus.
	 */
	public void AvisoReserva(String pcTitulo, String pcMsj1, String pcMsj2, boolean plYN) {
		try {
			if (plYN) {
				// Handler() binds to the calling thread's Looper, so its throw ends the
				// Looper.loop() below on that same thread.
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						throw new RuntimeException();
					}
				};
			}
			AlertDialog.Builder oDialogoBuilder;
			oDialogoBuilder = new AlertDialog.Builder(getActivity());
			dialogReserva = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			dialogReserva.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so the back key cannot close the dialog and leave the nested loop
			// waiting.
			dialogReserva.setCancelable(false);
			dialogReserva.setContentView(R.layout.dialogo_comun);
			TextView tvTitulo = (TextView) dialogReserva.findViewById(R.id.tvTitulo);
			tvTitulo.setText(pcTitulo);
			TextView tvMsj1 = (TextView) dialogReserva.findViewById(R.id.tvMsj1);
			tvMsj1.setText(pcMsj1);
			TextView tvMsj2 = (TextView) dialogReserva.findViewById(R.id.tvMsj2);
			tvMsj2.setText(pcMsj2);
			LinearLayout lyBtYN = (LinearLayout) dialogReserva.findViewById(R.id.lyBtYN);
			LinearLayout lyBtAcep = (LinearLayout) dialogReserva.findViewById(R.id.lyBtAcep);
			tvMsj1.setText(pcMsj1);
			if (!plYN) {
				lyBtYN.setVisibility(View.GONE);
				lyBtAcep.setVisibility(View.VISIBLE);
			} else {
				lyBtYN.setVisibility(View.VISIBLE);
				lyBtAcep.setVisibility(View.GONE);
			}
			Button btNo = (Button) dialogReserva.findViewById(R.id.btNo);
			btNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plSiReserva = false;
					// The message is only queued here. The throw happens after onClick returns,
					// when the loop dispatches it, so plSiReserva is already set.
					handler.sendMessage(handler.obtainMessage());
					dialogReserva.dismiss();
				}
			});
			Button btSi = (Button) dialogReserva.findViewById(R.id.btSi);
			btSi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					plSiReserva = true;
					handler.sendMessage(handler.obtainMessage());
					dialogReserva.dismiss();
				}
			});
			Button btAceptar = (Button) dialogReserva.findViewById(R.id.btAceptar);
			btAceptar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogReserva.dismiss();
					PonerFoco();
				}
			});
			Button btN = (Button) dialogReserva.findViewById(R.id.btNo);
			// Consuming every key means hardware keys cannot trigger or leave Sí/No. Only a touch
			// can answer.
			btN.setOnKeyListener(new Button.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return true;
				}
			});
			Button btS = (Button) dialogReserva.findViewById(R.id.btSi);
			btS.setOnKeyListener(new Button.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return true;
				}
			});
			dialogReserva.show();
			if (plYN) {
				// Espera la respuesta: el handler sale del bucle lanzando una RuntimeException
				try {
					Looper.loop();
				} catch (RuntimeException e) {
					plYabtnTrz = false;
					dialogReserva.dismiss();
				}
			}
		} catch (Exception ex) {
			plYabtnTrz = false;
			dialogReserva.dismiss();
		}
	}

	/**
	 * The format checks overwrite one another, so the last bad field wins: a bad etAlm and a bad
	 * etDto give "11". Later rules mostly run only while the code is still "0". The method may
	 * open dialogs and wait for plResul. An exception shows a toast and returns the code reached
	 * so far.
	 */
	private String CampoMal() {
		String nCampoMal = "0";
		try {
			if (!MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
				nCampoMal = "4";
			}
			if (!MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
				nCampoMal = "5";
			}
			if (!MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
				nCampoMal = "6";
			}
			if (!MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
				nCampoMal = "7";
			}
			// For weighed articles etUnd holds whole units, so no decimals are allowed.
			if (plPeso) {
				if (!MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
					nCampoMal = "3";
				}
			} else {
				if (!MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
					nCampoMal = "3";
				}
			}
			if (!MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
				nCampoMal = "9";
			}
			if (!MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre)) {
				nCampoMal = "10";
			}
			if (!MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)) {
				nCampoMal = "11";
			}
			float pPeso = 0f;
			int iNumUni = 0;
			if (nCampoMal.equals("0") && plPeso) {
				if (oArticulo.getGEsUnd().trim().equals("1")) {
					if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
						iNumUni = StringToInteger(etUnd.getText().toString().trim());
					}
					if (iNumUni == 0 && oGeneral.getcVar2().substring(41, 42).equals("1")) {
						if (pcDocDoc.trim().equals("Pedido") || oArticulo.getPesAprox() != 0) {
							nCampoMal = "13U";
						}
					}
				}
				if (oArticulo.getGEsUnd().trim().equals("1")) {
					if (oArticulo.getTol() != 0f) {
						pPeso = fxDiCan();
						if (oArticulo.getPesAprox() != 0f && iNumUni != 0 && pPeso != 0f) {
							// Example: 3 units of PesAprox 2.5 with Tol 10 give base 7.5 and
							// margin 0.75, so the range is 6.75–8.25. A weight of 9 asks the user:
							// yes gives "0", no gives "13".
							float pMaximo = iNumUni * oArticulo.getPesAprox();
							pMaximo = pMaximo + MdShared.Redondea((pMaximo * oArticulo.getTol()) / 100, 2);
							float pMinimo = iNumUni * oArticulo.getPesAprox();
							pMinimo = pMinimo - MdShared.Redondea((pMinimo * oArticulo.getTol()) / 100, 2);
							if (pPeso > pMaximo || pPeso < pMinimo) {
								AvisoYN("Cantidad fuera de tolerancia.Max." + fFormataVer(pMaximo, 2),
										"(Min." + fFormataVer(pMinimo, 2) + ")         ¿Desea continuar?", this.getActivity());
								if (plResul) {
									nCampoMal = "0";
								} else {
									nCampoMal = "13";
								}
							}
						}
					}
				}
			}
			float pCan;
			if (nCampoMal.equals("0")) {
				if (plPeso) {
					pCan = fxDiCan();

					if (pCan < -999999.99 || pCan > 999999.99) {
						nCampoMal = "9";
					}
					// A weighed line may be zero only in a Pedido.
					if (pCan == 0 && !pcDocDoc.trim().equals("Pedido")) {
						nCampoMal = "9A";
					}
				} else if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
					pCan = StringTofloat(etCan.getText().toString().trim());

					if (pCan < -999999.99 || pCan > 999999.99) {
						nCampoMal = "9";
					}
					if (pCan == 0) {
						nCampoMal = "9A";
					}
					// On plPedImp the quantity may not exceed pdCanMAX: "9C" for a new line
					// (pdCanAntes 0), "9B" when an existing one is changed.
					if (plPedImp) {
						if (pCan > pdCanMAX) {
							if (pdCanAntes == 0) {
								nCampoMal = "9C";
							} else {
								nCampoMal = "9B";
							}
						}
					}
				} else {
					nCampoMal = "9";
					pCan = 0f;
				}
			} else {
				pCan = 0f;
			}
			float pPeC = 0.0f;
			if (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre)) {
				pPeC = StringTofloat(etPrec.getText().toString());
				if (pPeC < 0f || pPeC > 999999.99) {
					nCampoMal = "10";
				}
				if (nCampoMal.equals("0")) {
					// A zero price is rejected only when no Coe/Ofe/Pre box is both checked and
					// visible, no promotion is active, and the tariff is non-zero.
					if (!chkCoe.isChecked() || chkCoe.getVisibility() == View.GONE) {
						if (!chkOfe.isChecked() || chkOfe.getVisibility() == View.GONE) {
							if (!chkPre.isChecked() || chkPre.getVisibility() == View.GONE) {
								if (piProm == 0) { // Si No tiene activo el Promocion
									if (pPeC == 0f) {
										if (BuscaTarifa() != 0f) {
											nCampoMal = "10A";
										}
									}
								}
							}
						}
					}
				}
			} else {
				nCampoMal = "10";
			}
			if (nCampoMal.equals("0")) {
				// For returns (D with quantity ≥ 0, or V with quantity < 0) the price may not
				// exceed the tariff rounded to piDeciPre when that user flag is "1".
				if ((pcTipoDocu.trim().equals("D") && pCan >= 0) || (pcTipoDocu.trim().equals("V") && pCan < 0)) {
					if (pcUsuVAR.substring(32, 33).trim().equals("1")) {
						if (pPeC > MdShared.Redondea(BuscaTarifa(), piDeciPre)) {
							nCampoMal = "10B";
						}
					}
				}
			}
			float pDto = 0.0f;
			if (nCampoMal.equals("0") && (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto))) {
				pDto = StringTofloat(etDto.getText().toString());
				// The button label picks the mode: a percentage is limited to -100..100, an amount
				// to ±9999.99. Changing the label texts changes validation.
				if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
					if (pDto < -100f || pDto > 100f) {
						nCampoMal = "11";
					}
				} else {
					if (pDto < -9999.99 || pDto > 9999.99) {
						nCampoMal = "11";
					}
				}
			}
			if (nCampoMal.equals("0") && (btnDto.getText().equals("Dto(I)")) && pDto > pPeC) {
				Aviso("Descuento mayor que precio");
				nCampoMal = "11";
			}
			if (nCampoMal.equals("0")) {
				if (oArtiDat != null
						&& oArtiDat.getdPreC() != 0) {
					float pPVP = 0;
					if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
						// Example: price 10 with 15 % gives 8.5. With DtoMenVta "1" and DtoQto 10
						// it becomes 8.5 + 0.85 = 9.35 before it is compared with dPreC.
						pPVP = MdShared.bResta(pPeC, MdShared.bMultiplica(pPeC, MdShared.bDivision(pDto, 100)));
					} else if (btnDto.getText().equals("Dto(I)")) {
						pPVP = MdShared.bResta(pPeC, pDto);
					} else {
						pPVP = pPeC;
					}
					if (oGeneral.getDtoMenVta().trim().equals("1") && oPedidosCab.getDtoQto() != 0) {
						pPVP = MdShared.bSuma(pPVP, MdShared.bMultiplica(pPVP, MdShared.bDivision(oPedidosCab.getDtoQto(), 100)));
					}
					pPVP = MdShared.Redondea(pPVP, piDeciPre);
					if (pPVP < this.oArtiDat.getdPreC()) {
						if (!chkCoe.isChecked() || chkCoe.getVisibility() == View.GONE) {
							if (!chkOfe.isChecked() || chkOfe.getVisibility() == View.GONE) {
								if (!chkPre.isChecked() || chkPre.getVisibility() == View.GONE) {
									if (piProm == 0) { // Si No tiene activo el Promocion
										// A net price below dPreC gives "10C" for flag "3" and
										// "10D" for "2". Any other value lets it pass.
										if (oGeneral.getcVar2().substring(28, 29).equals("3")) {
											nCampoMal = "10C";
										}
										if (oGeneral.getcVar2().substring(28, 29).equals("2")) {
											nCampoMal = "10D";
										}
									}
								}
							}
						}
					}
				}
			}

			if (nCampoMal.trim().equals("0")) {
				// Promotion type 2 needs a quantity. Types 3 and 4 need a discount.
				if (piProm != 0) {
					if (piProm == 2 && pCan == 0) {
						nCampoMal = "30";
					}
					if (piProm == 3 && pDto == 0) {
						nCampoMal = "31";
					}
					if (piProm == 4 && pDto == 0) {
						nCampoMal = "32";
					}
				}
			}
			String plVarios;
			plVarios = oArticulo.getcVarios();
			// An empty cVarios defaults to a value whose first flag is "1", so stock control then
			// applies.
			if (plVarios.trim().equals("")) {
				plVarios = "10000000000000000000";
			}
			// Stock is checked only on V documents that are not a Pedido and have a positive
			// quantity.
			if (nCampoMal.equals("0") && plVarios.substring(0, 1).trim().equals("1") &&
					(!pcDocDoc.trim().equals("Pedido")) &&
					oPedidosCab.getTipoDoc().trim().equals("V") && pCan > 0) {
				float pExistencias;
				if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
					pExistencias = gestorALBCIRLIN.ExiHojaRuta(plYaGrabada, oPedidosCab.getDocDoc(),
							oPedidosCab.getTipoDoc(), pcShPedido, pcHoja, oArticulo.getCodigo(), oArticulo.getPrese());
				} else {
					pExistencias = ExiArticulo(oArticulo.getCodigo(), oArticulo.getPrese());
				}
				// An already saved line has its old quantity deducted, so it is added back.
				// Example: stock 4, previous 3, new 6 gives 7 - 6 = 1, which passes.
				if (plYaGrabada) {
					pExistencias = pExistencias + pdCanAntes;
				}
				if ((pExistencias - pCan) < 0) {
					// The exemption needs envase, depósito and licence HIE all at once.
					if (!plEnvase || !plDeposito || !pcShLicencia.trim().equals("HIE")) {
						// Control mode "3" blocks, "2" asks, and any other value skips the check.
						if (pcUsuExiControl.substring(0, 1).trim().equals("3")) {
							nCampoMal = "12";
						} else if (pcUsuExiControl.substring(0, 1).trim().equals("2")) {
							DialogoAviso("Control Existencias", "Existencias insuficientes", "¿Desea continuar?", true);
							if (!plResul) {
								nCampoMal = "12";
							}
						}
					}
				}
			}
			if (nCampoMal.equals("0") && pcTipoDocu.trim().equals("D") && pCan < 0) {
				nCampoMal = "14";
			}
			if (nCampoMal.equals("0") && pCan < 0 && !pcTipoDocu.trim().equals("D") &&
					!pcUsuFUN.substring(1, 2).equals("1")) {
				nCampoMal = "15";
			}
			boolean plDevu = false;
			if (nCampoMal.equals("0")) {
				// plDevu marks a quantity whose sign is opposite to the document type.
				if ((pCan < 0 && !pcTipoDocu.trim().equals("D")) || (pCan > 0 && pcTipoDocu.trim().equals("D"))) {
					plDevu = true;
					if (pcUsuVAR.substring(0, 1).trim().equals("1")) {
						if (pcNoVendido.trim().equals("1")) {
							nCampoMal = "16";
						}
					}
				}
			}
			if (nCampoMal.equals("0")) {
				if (oArticulo.getMinVta() != 0) {
					// The minimum sale applies only to positive quantities on V documents.
					if (pcTipoDocu.trim().equals("V") && pCan > 0 && pCan < oArticulo.getMinVta()) {
						nCampoMal = "17";
					}
				}
			}
			if (nCampoMal.equals("0")) {
				if (!pcTipoTRZ.trim().equals("0") && oArticulo.getTrz().trim().equals("1")) { // 0-No se exige lote
					if (pcUsuVAR.substring(1, 2).trim().equals("1") && pcTipoTRZ.trim().equals("1") && !plDevu) {
						gestorONE.Acerado();
					} else if (etLote.getText().toString().trim().equals("")) {
						if (!pcModi.trim().equals("1")) {
							gestorONE.Acerado();
						} else {
							oPedidosLin.getCan();
						}
					} else {
						String pcTipTRZ = oGeneral.getTrzObli();
						Reabre();
						// The code is bound as a parameter, and the presentation is an int
						// concatenated into the query.
						String pcSelec = "SELECT * FROM ArtiTRZ WHERE fcArtTRZCod = ? AND fiArtTRZPres = " +
								this.oArticulo.getPrese();
						Cursor DataSet = db.rawQuery(pcSelec, new String[]{String.valueOf(this.oArticulo.getCodigo())});
						if (DataSet.moveToFirst()) {
							//recorremos el cursor hasta que no haya más registros
							do {
								// The last row's column 3 wins. With no rows the general TrzObli
								// value stays.
								pcTipTRZ = DataSet.getString(3);
							} while (DataSet.moveToNext());
						}
						DataSet.close();

						nCampoMal = TesteaTRZ(pCan, iNumUni, pcTipTRZ);

						// Answering yes to the previous-lot warning clears the code. No gives
						// "24".
						if (nCampoMal.equals("0") && pcLoteAnt.trim().equals("1") && plVarios.substring(0, 1).trim().equals("1")) {
							if (plVarios.substring(0, 1).trim().equals("1")) { // Si lleva control de lote anterior
								String pcMsj = ComprobarLoteAnterior(oArticulo.getCodigo(), piPress, etLote.getText().toString(), pCan);
								if (!pcMsj.trim().equals("")) {
									DialogoAviso("Control Existencias", pcMsj, "¿Desea continuar?", true);
									if (!plResul) {
										gestorONE.Acerado();
										nCampoMal = "24";
									} else {
										nCampoMal = "0";
									}
								}
							}
						}
						if (nCampoMal.equals("0")) {
							// Lot stock is checked only when this user flag is neither "1" nor
							// "0".
							if (!pcUsuVAR.substring(27, 28).trim().equals("1") &&
									!pcUsuVAR.substring(27, 28).trim().equals("0")) {
								if (this.oPedidosCab.getTipoDoc().trim().equals("V") && plVarios.substring(0, 1).trim().equals("1")) {
									nCampoMal = ExistenciasTRZ(nCampoMal, oArticulo.getCodigo(), oArticulo.getPrese(), etLote.getText().toString(), pCan);
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			plYabtnTrz = false;
			Toast.makeText(this.getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		return (nCampoMal);
	}


}
