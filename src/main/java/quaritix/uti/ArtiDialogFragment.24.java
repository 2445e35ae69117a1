package quaritix.uti;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.AlmaWWTRZ;
import quaritix.beans.AlmacenTRZ;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements
		DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener  {
	public boolean plYaGrabada = false;
	public int piDeciCan, piDeciDto;
	public Articulo oArticulo;
	public String pcUsuVAR, pcDocDoc;
	private boolean plTumbado;

	private float pdPrePor, pdPreVal;
	public float pdCanAntes;
	private EditText etAlm, etBas, etLog, etCom, etCan, etPrec, etDto, etLote, etUnd;
	private boolean plEntryCan;
	private int piPreTip;
	private LinearLayout lyTeclado;
	public General oGeneral;
	public PedidosCab oPedidosCab;

	public GestorTmpONE gestorONE;
	public GestorAlmaWWTRZ gestorALMAWWTRZ;
	public GestorAlmacenTRZ gestorALMATRZ;
	public SQLiteDatabase db;
	private GestorBD myBDAdapter;

	private AlmacenTRZ oAlmacenTRZ;
	private AlmaWWTRZ oAlmaWWTRZ;

	private String pcPreCla = "", pcPreMensa = "", pcPreDes = "",
			pcPreApliFra = "", pcYaAlm, pcYaBas,
			pcYaLog, pcYaPre, pcYaUnd, pcYaCom, pcPreKey = "";
	private int piPreKTip, piFoco;
	private boolean plModCan, plModPre, plSwPri = false;
	private boolean plYaLEAVEUnd, plYaLEAVECan, plYaLEAVECom, plYaLEAVELog,
			plYaLEAVEBas, plYaLEAVEAlm;

	private ArrayAdapter<String> MotivoAdapter;
	Spinner spmotivo;
	private boolean plDispoGrande, plPeso;
	public String pcYaDesc1 = null;
	private boolean plResul = false;
	public boolean plYabtnTrz = false;


	public interface onSubmitListener {
		void setOnSubmitListener(String respuesta, PedidosLin oLinea,
				boolean len, boolean lysw);
	}

	/**
	 * The current price key and type are saved into pcPreKey and piPreKTip before all price fields
	 * are reset. Copying first is required, since the reset clears pcPreCla and piPreTip.
	 */
	private void AceraPrE() {
		pcPreKey = pcPreCla;
		piPreKTip = piPreTip;
		piPreTip = 0;
		pcPreCla = "";
		pdPrePor = 0;
		pdPreVal = 0;
		pcPreMensa = "";
		pcPreDes = "";
		pcPreApliFra = "";
	}

	/**
	 * Handles the on-screen keypad for the focused field (piFoco). "RETRO" drops the last
	 * character of the trimmed text, "SIG" confirms the field, and any other key is appended.
	 */
	private void Pulsa(String con) {
		boolean plControl = false;
		if (con.trim().equals("RETRO") || con.trim().equals("SIG"))
			plControl = true;
		else
			plControl = false;

		switch (piFoco) {
		case 3: // ALMACEN
			if (plControl) {
				// SIG on an empty field does nothing. The line is recomputed only when the text
				// differs from the value held in pcYaAlm.
				if (con.trim().equals("SIG")) {
					if (!etAlm.getText().toString().trim().equals("")) {
						plModCan = true;
						if (etAlm.getText().toString().equals(pcYaAlm)) {
							plModCan = false;
						}
						if (plModCan) {
							fxCan(true);
							fxImpLin();
						}
						piFoco = 3;
						plYaLEAVEAlm = true;
						EnviaFocoNext();
						if (SiFinLinea())
							ValidaLinea();
					}
				}
				if (con.trim().equals("RETRO")) {
					if (!etAlm.getText().toString().trim().equals("")) {
						etAlm.setText(etAlm.getText().toString().trim()
								.substring(0,
										etAlm.getText().toString().trim()
												.length() - 1));
					}
				}
			} else {
				// plSwPri makes the first key after entering a field replace its content instead
				// of appending to it.
				if (plSwPri) {
					plSwPri = false;
					etAlm.setText("");
				}
				etAlm.setText(etAlm.getText() + con);
			}
			break;
		case 4: // BASTIDORES
			if (plControl) {
				if (con.trim().equals("SIG")) {
					if (!etBas.getText().toString().trim().equals("")) {
						plModCan = true;
						if (etBas.getText().toString().equals(pcYaBas)) {
							plModCan = false;
						}
						if (plModCan) {
							fxCan(true);
							fxImpLin();
						}

						piFoco = 4;
						plYaLEAVEBas = true;
						EnviaFocoNext();
						if (SiFinLinea())
							ValidaLinea();
					}
				}
				if (con.trim().equals("RETRO")) {
					if (!etBas.getText().toString().trim().equals("")) {
						etBas.setText(etBas.getText().toString().trim()
								.substring(0,
										etBas.getText().toString().trim()
												.length() - 1));
					}
				}
			} else {
				if (plSwPri) {
					plSwPri = false;
					etBas.setText("");
				}
				etBas.setText(etBas.getText() + con);
			}
			break;
		case 5: // LOGIS
			if (plControl) {
		        if (con.trim().equals("SIG")) {
		        	if (!etLog.getText().toString().trim().equals("")) {
		        	  plModCan=true;
		        	  if (etLog.getText().toString().equals(pcYaLog)) {
		        	     plModCan=false;}
		        	  if (plModCan){
		        	     fxCan(true);
		        	     fxImpLin();}
		        	  
		        	  piFoco=5;
		        	  plYaLEAVELog=true;
		        	  EnviaFocoNext();
		        	  if (SiFinLinea())
		        		ValidaLinea();}}
		        if (con.trim().equals("RETRO")) {
		          if (!etLog.getText().toString().trim().equals(""))
		        	etLog.setText(etLog.getText().toString().trim().substring(0, etLog.getText().toString().trim().length()-1));}
		     } 
		     else {
		        if (plSwPri) {
		          plSwPri = false;
		          etLog.setText("");}
		        etLog.setText(etLog.getText()+con);}

		     break;
		case 6: // COMERCIAL
			if (plControl) {
		        if (con.trim().equals("SIG")) {
		        	if (!etCom.getText().toString().trim().equals("")) {
		        	  plModCan=true;
		        	  if (etCom.getText().toString().equals(pcYaCom)) {
		        	     plModCan=false;}
		        	  if (plModCan){
		        	     fxCan(true);
		        	     fxImpLin();}
		        	  
		        	  piFoco=6;
		        	  plYaLEAVECom=true;
		        	  EnviaFocoNext();
		        	  if (SiFinLinea())
		        		ValidaLinea();}}
		        if (con.trim().equals("RETRO")) {
		          if (!etCom.getText().toString().trim().equals(""))
		        	  etCom.setText(etCom.getText().toString().trim().substring(0, etCom.getText().toString().trim().length()-1));}
		     } 
		     else {
		        if (plSwPri) {
		          plSwPri = false;
		          etCom.setText("");}
		        etCom.setText(etCom.getText()+con);}

			break;
		case 7: // Unidades
			if (plControl) {
				if (con.trim().equals("SIG")) {
					if (!etUnd.getText().toString().trim().equals("")) {
						plModCan = true;
						plEntryCan = false;
						plYaLEAVEUnd = true;
						if (etUnd.getText().toString().equals(pcYaUnd)) {
							plModCan = false;
						}
						if (plModCan) {
							PulsaENTERUnd();
						}
						piFoco = 7;
						EnviaFocoNext();
						if (SiFinLinea())
							ValidaLinea();
					}
				}
				if (con.trim().equals("RETRO")) {
					if (!etUnd.getText().toString().trim().equals("")) {
						etUnd.setText(etUnd.getText().toString().trim()
								.substring(0,
										etUnd.getText().toString().trim()
												.length() - 1));
					}
				}
			} else {
				if (plSwPri) {
					plSwPri = false;
					etUnd.setText("");
				}
				etUnd.setText(etUnd.getText() + con);
			}
			break;
		case 8: // CANTIDADES
			if (plControl) {
		        if (con.trim().equals("SIG")) {
		        	// A weighed article with traceability "1", more than 15 characters typed and a
		        	// lot already filled is taken as a scanned code, not a quantity. All other
		        	// paths go through PulsaENTERCan.
		        	if (!etCan.getText().toString().trim().equals("")) {
		        	  plEntryCan=false;
		        	  if (plPeso)
		        		  if (oArticulo.getTrz().trim().equals("1"))
		        			  if (etCan.getText().toString().trim().length()>15)
		        				  if (!etLote.getText().toString().trim().equals("")) {
		        					  LeidoScan(etCan.getText().toString().trim());
		        					  plYaLEAVECan=true;}
		        				  else {
		        					  PulsaENTERCan();
		         		        	  piFoco=8;
		         		        	  plYaLEAVECan=true;
		         		        	  // If PulsaENTERCan left plEntryCan set, focus stays on
		         		        	  // quantity and the line is not validated yet.
		         		        	  if (plEntryCan)
		         		        		etCan.requestFocus();
		         		        	  else {
		         		        		EnviaFocoNext();
		         		        		if (SiFinLinea())
		         		        			ValidaLinea();
		         		        	  }
		        				  }
		        			  else {
		        				  PulsaENTERCan();
		        		        	  piFoco=8;
		        		        	  plYaLEAVECan=true;
		        		        	  if (plEntryCan)
		        		        		etCan.requestFocus();
		        		        	  else {
		        		        		EnviaFocoNext();
		        		        		if (SiFinLinea())
		        		        			ValidaLinea();
		        		        	  }}
		        		  else {
		        			  PulsaENTERCan();
		        	        	  piFoco=8;
		        	        	  plYaLEAVECan=true;
		        	        	  if (plEntryCan)
		        	        		etCan.requestFocus();
		        	        	  else {
		        	        		EnviaFocoNext();
		        	        		if (SiFinLinea())
		        	        			ValidaLinea();
		        	        	  }
		        		  }		        	  
		        	  else {
		        		PulsaENTERCan();
		        		piFoco=8;
		        		plYaLEAVECan=true;
		        		if (plEntryCan)
		        			etCan.requestFocus();
		        		else {
		        		   EnviaFocoNext();
		        		   if (SiFinLinea())
			        	      ValidaLinea();}}}}
		          if (con.trim().equals("RETRO")) {
		            if (!etCan.getText().toString().trim().equals(""))
		              etCan.setText(etCan.getText().toString().trim().substring(0, etCan.getText().toString().trim().length()-1));}
			}else{
		        if (plSwPri) {
		          plSwPri = false;
		          etCan.setText("");}
		        etCan.setText(etCan.getText()+con);
			}
			break;
		case 9: // LOTES
			if (plControl) {
		        if (con.trim().equals("SIG")) {
		        	if (!etLote.getText().toString().trim().equals("")) {
		        	  piFoco=9;
		        	  // While a quantity is still pending, confirming the lot sends focus back to
		        	  // quantity instead of moving on.
		        	  if (plEntryCan)
		        		etCan.requestFocus();
		        	  else {
		        		EnviaFocoNext();
		        		if (SiFinLinea())
		        	      ValidaLinea();}}}
		        if (con.trim().equals("RETRO")) {
		          if (!etLote.getText().toString().trim().equals(""))
		            etLote.setText(etLote.getText().toString().trim().substring(0, etLote.getText().toString().trim().length()-1));}
		     } 
		     else {
		        if (plSwPri) {
		          plSwPri = false;
		          etLote.setText("");}
		        etLote.setText(etLote.getText()+con);}

			break;
		case 10: // PRECIO
			if (plControl) {
		        if (con.trim().equals("SIG")) {
		        	if (!etPrec.getText().toString().trim().equals("")) {
		        	  plModPre=true;
		        	  if (etPrec.getText().toString().equals(pcYaPre)) {
		        	     plModPre=false;}
		        	  TestPrecio();
		        	  piFoco=10;
		        	  EnviaFocoNext();
		        	  if (SiFinLinea())
		        		ValidaLinea();}}
		        if (con.trim().equals("RETRO")) {
		          if (!etPrec.getText().toString().trim().equals(""))
		        	etPrec.setText(etPrec.getText().toString().trim().substring(0, etPrec.getText().toString().trim().length()-1));}
		     } 
		     else {
		        if (plSwPri) {
		          plSwPri = false;
		          etPrec.setText("");}
		        etPrec.setText(etPrec.getText()+con);}
			break;
		case 11: // DESCUENTOS
			if (plControl) {
		        // Unlike the other fields, discount is confirmed even when empty.
		        if (con.trim().equals("SIG")) {
		        	  etAlm.requestFocus();
		        	  TestDto();
		        	  piFoco=11;
		        	  EnviaFocoNext();
		        	  if (SiFinLinea())
		        		ValidaLinea();}
		        if (con.trim().equals("RETRO")) {
		          if (!etDto.getText().toString().trim().equals(""))
		        	  etDto.setText(etDto.getText().toString().trim().substring(0, etDto.getText().toString().trim().length()-1));}
		     } 
		     else {
		        if (plSwPri) {
		          plSwPri = false;
		          etDto.setText("");}
		        etDto.setText(etDto.getText()+con);}

			break;

		default:
			break;
		}
	}

	

	/**
	 * Acts only the first time, while the spinner is still hidden. pcUsuVAR must be at least 33
	 * characters and Varios at least 3, or substring throws.
	 */
	private void MuestraCadu() {
		
		if (spmotivo.getVisibility() == View.GONE) {
			spmotivo.setVisibility(View.VISIBLE);
		  // "1" at index 32 of pcUsuVAR also makes the price editable.
		  if (pcUsuVAR.substring(32, 33).trim().equals("1")) {
			  etPrec.setFocusableInTouchMode(true);
			  etPrec.setFocusable(true);
			  etPrec.setEnabled(true);
		  }
		
		  if (oGeneral.getVarios() != null) {
			
			  // The third character of Varios picks the default reason. An unknown letter leaves
			  // the current selection, and a null Varios selects "Recuperable".
			  if (oGeneral.getVarios().substring(2, 3).trim().equals("R")) {
				  spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
			  }
			  if (oGeneral.getVarios().substring(2, 3).trim().equals("C")) {
				  spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
			  }
			  if (oGeneral.getVarios().substring(2, 3).trim().equals("D")) {
				  spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
			  }
			  if (oGeneral.getVarios().substring(2, 3).trim().equals("O")) {
				  spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
			  }
			  if (oGeneral.getVarios().substring(2, 3).trim().equals("S")) {
				  spmotivo.setSelection(MotivoAdapter.getPosition("Seleccionar"));
			  } 
			  } else {
		      spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
		  }
		}
	}

	/**
	 * Negates the value of the focused field, for example "12" to "-12" and "-3" to "3". A focused
	 * etUnd overrides piFoco.
	 */
	private void PulsaMenos() {
		int len;
		float lnValor;
		
		if (etUnd.isFocused())
		   piFoco=7;
		switch (piFoco) {
		  case 3: // Almacen
		    // Every field except the discount also shows the reason spinner.
		    MuestraCadu();
			if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
				len = Integer.parseInt(etAlm.getText().toString().trim());
				etAlm.setText(ArtiDialogFragment.fFormataVer(0 - len, 0));
			}
			break;
		  
		  case 4: // Bastidores
			    MuestraCadu();
				if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
					len = Integer.parseInt(etBas.getText().toString().trim());
					etBas.setText(ArtiDialogFragment.fFormataVer(0 - len, 0));
				}
				  
			    break;
		  case 5: // Logis
			    MuestraCadu();
				if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
					len = Integer.parseInt(etLog.getText().toString().trim());
					etLog.setText(ArtiDialogFragment.fFormataVer(0 - len, 0));
				}
				  
			    break;
		  case 6: // Comercial
			  MuestraCadu();
			  if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
				  len = Integer.parseInt(etCom.getText().toString().trim());
				  etCom.setText(ArtiDialogFragment.fFormataVer(0 - len, 0));
			  }
				  
			    break;
		  case 7: // Unidades
			    MuestraCadu();
				// Units of a weighed article are whole numbers. Otherwise they use the quantity
				// decimals.
				if (plPeso) {
					if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
						len = Integer.parseInt(etUnd.getText().toString().trim());
						etUnd.setText(ArtiDialogFragment.fFormataVer(0 - len, 0));
					}
				} else {
					if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
						lnValor = StringTofloat(etUnd.getText().toString().trim());
						etUnd.setText(ArtiDialogFragment.fFormataVer(0 - lnValor, piDeciCan));
					}
				}
			    break;
		  case 8: // Cantidad
			    MuestraCadu();
				if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
					lnValor = StringTofloat(etCan.getText().toString().trim());
					etCan.setText(ArtiDialogFragment.fFormataVer(0 - lnValor, piDeciCan));
				}
				  
			    break;
		  case 11: // DTO
			  if (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)) {
				  lnValor = StringTofloat(etDto.getText().toString().trim());
				  etDto.setText(ArtiDialogFragment.fFormataVer(0 - lnValor, piDeciDto));
			  }
				  
			    break;
		  default:
			    break;
		}
	}
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientations other than landscape and portrait keep the previous plTumbado.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			plTumbado = true;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			plTumbado = false;
		}
		ParametrosTumbado();
	}
	
	/**
	 * Only landscape on a device that is not large uses the built-in keypad and hides the system
	 * keyboard. Every other case does the opposite.
	 */
	private void ParametrosTumbado() {
		if (plTumbado && !plDispoGrande) {
			this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			lyTeclado.setVisibility(View.VISIBLE);
		} else {
			this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			lyTeclado.setVisibility(View.GONE);
		}
	}
	/**
	 * Abre la base de datos en modo escritura.
	 */
	private boolean AbrirBD() {
		boolean plLen = true;
		try {
			myBDAdapter = new GestorBD(getActivity());
			db = myBDAdapter.getWritableDatabase();
			return plLen;
		} catch (Exception e) {
			// On failure db is not assigned and plYabtnTrz is cleared. Callers must check the
			// return value.
			plYabtnTrz = false;
			plLen = false;
			return plLen;
		}
	}

	private void DialogoTexto() {
		DialogoTexto dialogo = new DialogoTexto();
		dialogo.mListener = this;
		dialogo.setCancelable(false);
		dialogo.show(getFragmentManager(), "");
		 // A null description is passed to the text dialog as "".
		 if (pcYaDesc1==null)
		   pcYaDesc1="";
		dialogo.pcYaDesc1 = pcYaDesc1;
	}

	@Override
	public void setOnTXTSubmitListener(String respuesta, String lcTexto) {
		try {
			// Only "Y" with non-blank text replaces the description. A blank entry keeps the
			// previous one.
			if (respuesta.trim().equals("Y")) {
			  if (!lcTexto.trim().equals(""))
			     pcYaDesc1=lcTexto;
			}
		}	catch (Exception e){
			plYabtnTrz=false;
			Toast.makeText(this.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private String ExistenciasTRZ(String lcEstado, String lcCod, int liEdi,
			String lcLote, float lnCan) {
		float lnCanDis = 0;

		// Stock is checked only for state "0" on a document other than "Pedido", of type "V", with
		// a positive quantity. Every other case returns the state unchanged.
		if (lcEstado.equals("0") && !pcDocDoc.trim().equals("Pedido")) {
			if (oPedidosCab.getTipoDoc().trim().equals("V") && lnCan > 0) {
				lnCanDis = ExiArticuloTRZ(lcCod, liEdi, lcLote);
				if (plYaGrabada)
				  lnCanDis = lnCanDis + pdCanAntes;
				lnCanDis = lnCanDis - lnCan;
				if (lnCanDis < 0) {
					// The character at index 27 of pcUsuVAR sets the reaction to a shortfall. "3"
					// rejects with "23", "2" asks the user and keeps the state only if plResul is
					// true, and any other value lets the line through.
					if (pcUsuVAR.substring(27, 28).trim().equals("3")) {
					  gestorONE.Acerado();
					  return "23";
					} else {
						if (pcUsuVAR.substring(27, 28).trim().equals("2")) {
						  DialogoAviso("Control Existencias", "Lote " + lcLote
								+ " con Existencias insuficientes",
								"¿Desea continuar?", true);
						  if (plResul)
							 return lcEstado;
						  gestorONE.Acerado();
						  return "23";
						}
					}
				}
			}
		}
		return lcEstado;
	}

	/**
	 * Stock of one lot is the sum of the quantities in both TRZ tables, and a missing row counts
	 * as zero. For example, 5 in one table and 3 in the other give 8.
	 */
	private float ExiArticuloTRZ(String lcCod, int liEdi, String lcLote) {
		float lnExistencias=0;

		oAlmacenTRZ=null;
		oAlmacenTRZ=gestorALMATRZ.leeAlmacenTRZ(lcCod, liEdi, lcLote);
		if (oAlmacenTRZ!=null) {
			   lnExistencias=oAlmacenTRZ.getdCan();
			   oAlmacenTRZ.getdUnd();
			   }
		
		oAlmaWWTRZ=null;
		oAlmaWWTRZ=gestorALMAWWTRZ.leeAlmaWWTRZ(lcCod, liEdi, lcLote);
		if (oAlmaWWTRZ!=null) {
			   lnExistencias=lnExistencias+oAlmaWWTRZ.getdCan();
			   oAlmaWWTRZ.getdUnd();
			   }
		
		return lnExistencias;
	}
	
	/**
	 * Returns a message naming a lot of the same article and presentation whose date is before the
	 * given lot's date and which still has stock. It returns an empty string when there is none or
	 * on any error.
	 */
	private String ComprobarLoteAnterior(String lcCod, int liEdi, String lcLote, float lnCad) {
		String lcMensa="";
		String lcSql;
		Cursor c;
		float lnExistencias=0;
		try {
			SimpleDateFormat currentDate = new SimpleDateFormat("dd/MM/yyyy");
			lcMensa="";
			lcSql="SELECT fcTRZFecAlta FROM ALMACENTRZ "
					+ "WHERE fcTRZCodigo = ? AND " 
					+ " fiTrzPres = " + liEdi + " "
					+ " AND fcTRZLote = ?";
			// The lot is left-padded to 20 characters to match how it is stored. The presentation
			// is an int, so only digits are placed into the SQL text.
			c = db.rawQuery(lcSql, new String[] { String.valueOf(lcCod), String.valueOf(MdShared.LPAD(lcLote, 20)) });
			if (c.moveToFirst()) {
				lcLote=c.getString(0);
				// With no row or a blank date for the lot, the work date from oGeneral is the
				// reference. If oGeneral is null, the date string stays empty.
				if (lcLote==null || lcLote.trim().equals("")) {
					if (oGeneral!=null)
						lcLote=oGeneral.getFecWork();
				}
			} else {
				lcLote="";
				if (oGeneral!=null)
					lcLote=oGeneral.getFecWork();
			}
			c.close();
			// parse with a ParsePosition returns null instead of throwing. A null date makes the
			// before() comparison throw into the catch, which returns "".
			Date dFecWork = currentDate.parse(lcLote, new ParsePosition(0));
			lcSql="SELECT * FROM ALMACENTRZ "
					+ "WHERE fcTRZCodigo = ? AND " 
					+ " fiTrzPres = " + liEdi;
			c = db.rawQuery(lcSql, new String[] { String.valueOf(lcCod) });
			if (c.moveToFirst()) {
				do {
					// Columns 13 and 3 of SELECT * are read by position, so this depends on the
					// column order of ALMACENTRZ.
					if (c.getString(13)!=null)
						if (!c.getString(13).equals("")) {
							Date dFecPla = currentDate.parse(c.getString(13), new ParsePosition(0));
						    // Only a positive lnCad triggers the search. When several earlier lots
						    // have stock, the last one read sets the message.
						    if (lnCad > 0) {
								    lnExistencias = ExiArticuloTRZ(lcCod, liEdi, c.getString(3));
		                            if (lnExistencias>0) 
		                               if (dFecPla.before(dFecWork))
		                                  lcMensa="Lote anterior " + c.getString(3).trim() + " Cantidad " + lnExistencias;
						    }
						}
		        } while (c.moveToNext());}
			else
				lcMensa="";
			c.close();
			return lcMensa;
		} catch (Exception e) {
			Toast.makeText(this.getActivity(), "ComprobarLoteAnterior() " + e.getMessage(), Toast.LENGTH_LONG).show();
			return "";
		}
	}
}
