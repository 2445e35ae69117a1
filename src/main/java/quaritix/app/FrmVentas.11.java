package quaritix.app;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quaritix.WeService.WSEnvioCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DialogoInci;

/**
 * Fragmento principal para la toma de pedidos, facturas y otros documentos relacionados.
 */
public class FrmVentas extends Fragment implements DialogoInci.onSubmitListener, WSEnvioCliente.AsyncResponse {

    private Cliente oCliente;
    private Agente oAgente;
    private General oGeneral;

    private boolean plSeguido = false;
    private boolean plYaDE = false;
    private boolean plSoloCobro = false;
    
    private GestorGeneral gestorGEN;
    private SQLiteDatabase db;
    private String pcProvNota;
    private String pcShLicencia;

    private boolean plSWFR;

    // --- Diálogos ---
    private Dialog customDialog1 = null, customDialog2 = null, customDialog3 = null;
    private int piNumEncuesta = 0;
    
    AutoCompleteTextView etCliente;
    private EditText etDE;

    private EditText etFecha;
    private EditText etFechaSum;
    private ImageButton ptbPenCob;
    private String pcPASS;
    private int piFoco;
    private String pcHora;
    private CheckBox chkNE;

    private EditText etDto;
    private boolean plResul;
    private Spinner spTipDoc;

    private Button btnOK;

    /**
     * Each argument is read as HHMM text, so "0900" is shown as "09:00". For example,
     * ("0900","1400","1600","2000") gives "(09:00 - 14:00) / (16:00 - 20:00)". Any exception, such
     * as a value shorter than four characters, is swallowed and returns "".
     */
    private String Horario(String snIniM, String snFinM, String snIniT, String snFinT) {
        String lcHora = "";
        try {
            String pcHOR1, pcHOR2;
            if ((snIniM.trim().equals("00") && snFinM.trim().equals("00") && snIniT.trim().equals("00")
                    && snFinT.trim().equals("00"))
                    || (snIniM.trim().equals("") && snFinM.trim().equals("") && snIniT.trim().equals("")
                    && snFinT.trim().equals(""))) {
                pcHOR1 = "";
                pcHOR2 = "";
            } else {
                if (snIniM.trim().equals("00") && snFinM.trim().equals("00")) {
                    pcHOR1 = "";
                } else {
                    // The morning part always ends in " / ", even when the afternoon part comes
                    // out empty.
                    pcHOR1 = "(" + snIniM.substring(0, 2) + ":" + snIniM.substring(2, 4) + " - "
                            + snFinM.substring(0, 2) + ":" + snFinM.substring(2, 4) + ") / ";
                }
                if (snIniT.trim().equals("00") && snFinT.trim().equals("00")) {
                    pcHOR2 = "";
                } else {
                    pcHOR2 = "(" + snIniT.substring(0, 2) + ":" + snIniT.substring(2, 4) + " - "
                            + snFinT.substring(0, 2) + ":" + snFinT.substring(2, 4) + ")";
                }
            }
            lcHora = pcHOR1 + pcHOR2;
        } catch (Exception e) {
        }
        return lcHora;
    }

    private String AlbCirAbierto() {
        String pcAbrierto = "";
        try {
            Cursor lcCursor;
            // Only the first row with fcAbcAbierta = '1' is used. The result is "" when no row
            // matches or the query fails.
            String lcSQL = "SELECT AlbCirCab.fcAbcCod, AlbCirCab.fcAbcFecha FROM AlbCirCab WHERE AlbCirCab.fcAbcAbierta = '1'";
            lcCursor = db.rawQuery(lcSQL, null);
            if (lcCursor.moveToFirst()) {
                pcAbrierto = lcCursor.getString(0);
            }
            lcCursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "AlbCirAbierto()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return pcAbrierto;
    }

    private String FechaAlbCir() {
        String pcAbrierto = "";
        try {
            Cursor lcCursor;
            // The date is returned as stored and compared later as plain text with etFecha, so
            // both must share the same format.
            String lcSQL = "SELECT AlbCirCab.fcAbcFecha FROM AlbCirCab WHERE AlbCirCab.fcAbcAbierta = '1'";
            lcCursor = db.rawQuery(lcSQL, null);
            if (lcCursor.moveToFirst()) {
                pcAbrierto = lcCursor.getString(0);
            }
            lcCursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "AlbCirAbierto()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return pcAbrierto;
    }


    private void ClaveFecha() {
        String lcFecha;
        final Date date = new Date();
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        lcFecha = sdf.format(date);
        // pcPASS takes five characters of today's "dd/MM/yyyy" text in this order: day units, day
        // tens, month tens, year tens and month units. It therefore changes every day, and the
        // slash at index 2 is never used.
        pcPASS = lcFecha.substring(1, 2) + lcFecha.substring(0, 1) + lcFecha.substring(3, 4)
                + lcFecha.substring(8, 9) + lcFecha.substring(4, 5);
    }


    private boolean TestDto(String pcTexto) {
        boolean plResul = false;
        // The comma is replaced so that parseFloat accepts a comma decimal. The bounds are
        // inclusive, so 100 and -100 pass and 100.5 fails.
        if (MdShared.isNumerico(pcTexto, oGeneral.getDeciDto())) {
            float plNum = Float.parseFloat(pcTexto.replace(",", "."));
            if (!((plNum > 100) || (plNum < -100))) {
                plResul = true;
            }
        }
        return plResul;
    }


    private void AntesValidar() {
        try {
            if (etCliente.getText().toString().trim().equals("")) {
                btnOK.setEnabled(true);
                DialogoAviso("", "Cliente inexistente", "", false);
                etCliente.requestFocus();
            } else {
                // With plSWFR set, the date, status and customer checks here are all skipped and
                // control goes straight to Finaliza().
                if (!plSWFR) {
                    if (!ComprobarFecha()) {
                        // Integer.parseInt throws on an empty or non-numeric DE field. That
                        // exception lands in the catch below and only shows a toast.
                        if (!ComprobarBaja(MdShared.LPAD(etCliente.getText().toString(), 10),
                                Integer.parseInt(etDE.getText().toString()))) {
                            if (!leeCliente(MdShared.LPAD(etCliente.getText().toString(), 10), etDE.getText().toString())) {
                                btnOK.setEnabled(true);
                                // The DE lookup only applies when the discount field is empty. It
                                // also needs the "GRE" licence or a "1" in the fourth character of
                                // getVarios().
                                if (etDto.getText().toString().equals("")) {
                                    if (TieneDE(etCliente.getText().toString())
                                            && (pcShLicencia.trim().equals("GRE") || oGeneral.getVarios().substring(3, 4).trim().equals("1"))) {
                                        // plYaDE makes sure the DE lookup opens only once per
                                        // entry. Later passes fall through without any message.
                                        if (!plYaDE) {
                                            piFoco = 2;
                                            consultaClientes();
                                            plYaDE = true;
                                        }
                                    } else {
                                        DialogoAviso("", "Cliente inexistente", "", false);
                                        btnOK.setEnabled(true);
                                        etCliente.requestFocus();
                                    }
                                }
                            } else {

                                if (etDto.getText().toString().equals("")) {
                                    if (TieneDE(etCliente.getText().toString())
                                            && (pcShLicencia.trim().equals("GRE") || oGeneral.getVarios().substring(3, 4).trim().equals("1"))) {
                                        if (!plYaDE) {
                                            piFoco = 2;
                                            btnOK.setEnabled(true);
                                            consultaClientes();
                                            plYaDE = true;
                                        }
                                    } else {
                                        PintaCli(false);
                                        PintaRuta(oCliente.getCodigo(), oCliente.getDE());
                                        // The customer message or Finaliza() runs only when no
                                        // dialog is open and no survey is pending. Otherwise only
                                        // the OK button is re-enabled.
                                        if (customDialog1 == null && customDialog2 == null && customDialog3 == null
                                                && piNumEncuesta == 0) {// Solo si no hay dialogos ni encuestas pendientes
                                            String pcMensa = TieneMensa(oCliente.getCodigo(), oCliente.getDE());
                                            if (!pcMensa.trim().equals("")) {
                                                AvisoCliente("AVISO", pcMensa);
                                            } else {
                                                Finaliza();
                                            }
                                        } else {
                                            btnOK.setEnabled(true);
                                        }
                                    }
                                } else {
                                    String pcMensa = TieneMensa(oCliente.getCodigo(), oCliente.getDE());
                                    if (!pcMensa.trim().equals("")) {
                                        AvisoCliente("AVISO", pcMensa);
                                    } else {
                                        Finaliza();
                                    }
                                }
                            }
                        } else {
                            DialogoAviso("", "Cliente en baja por cambio fiscal", "", false);
                            etCliente.requestFocus();
                        }
                    } else {
                        DialogoAviso("", "Fecha de documento diferente a la de trabajo", "", false);
                        etCliente.requestFocus();
                        btnOK.setEnabled(true);
                    }
                } else {
                    Finaliza();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "AntesValidar() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void Finaliza() {
    	try {
    		if (ValidaPedido()) {
    			guardarRecordar("");
                if (!plSWFR) {GuardaEmailPrefe();}//*** Guarda email

    			// The collection path is taken when the pending-collection button is visible, the
    			// third character of COB is "1" and the 34th character of VAR is not "1", or
    			// whenever plSoloCobro is set. plSeguido must be set before consultaPCobro() runs.
    			if ((ptbPenCob.getVisibility() == View.VISIBLE
    					&& oAgente.getCOB().substring(2, 3).trim().equals("1")
    					&& !oAgente.getVAR().substring(33, 34).trim().equals("1"))
    					|| plSoloCobro) {
    				plSeguido = true;
    				consultaPCobro();
    			} else if (!plSoloCobro) {
    				// Invoices and delivery notes need online sending only when the 41st character
    				// of getcVar2() is "1". Otherwise the lines are linked and the form is
    				// cancelled directly.
    				if ((spTipDoc.getSelectedItem().equals("Factura") || spTipDoc.getSelectedItem().equals("Albaran"))
    						&& oGeneral.getcVar2().substring(40, 41).equals("1")) {
    					if (EnviosOnline()) {
    						EnlaceLineas();
    						Cancelar();
    					} else {
    						DialogoAviso("AVISO", "Debe de tener activado Enivo Online", "", false);
    						btnOK.setEnabled(true);
    					}

    				} else {
    					EnlaceLineas();
    					Cancelar();
    				}

    			} else {
    				DialogoAviso("", "Cliente sin pendiente de cobro", "", false);
    				btnOK.setEnabled(true);
    			}
    		} else {
    			btnOK.setEnabled(true);
    		}
    	} catch (Exception e) {
    		Toast.makeText(getActivity(), "Finaliza() " + e.getMessage(), Toast.LENGTH_LONG).show();
    	}
    }


    public void guardarRecordar(String DO) {
        // commit() writes synchronously. The DO argument is not used.
        getActivity().getSharedPreferences("parametros", 0)
                .edit()
                .putString("ultinom", "")
                .commit();
    }


    private void GuardaEmailPrefe() {
        /*
         * Guarda en preferencia el mail del cliente
         */
        try {
            String lcCli="", lcMail="";
            int liDE=0;


            lcCli=oCliente.getCodigo();
            liDE=oCliente.getDE();

            if (db==null || !db.isOpen()) {AbrirBD();}

            // The DE value is written into the SQL as three zero-padded digits, so 7 becomes
            // "007". The customer code is bound as a parameter.
            String lcSQL = "SELECT CLIMAIL.fcEMmail " +
                    "FROM CLIMAIL WHERE " +
                    "(CLIMAIL.fcEMCod = ? " +
                    "and CLIMAIL.fiEMDE = "+ String.format(Locale.getDefault(),"%03d",liDE)+")";
            Cursor lcCursor = db.rawQuery(lcSQL, new String[]{String.valueOf(lcCli)});
            if (lcCursor.moveToFirst()) {
                // When several rows match, the last email read is kept.
                do {

                    lcMail= lcCursor.getString(0);
                } while (lcCursor.moveToNext());
            }
            lcCursor.close();


            // An empty result leaves any emailCliente stored earlier in place.
            if (!lcMail.trim().equals("")) {
                getActivity().getSharedPreferences("parametros", 0)
                        .edit()
                        .putString("emailCliente", lcMail)
                        .commit();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "GuardaEmailPrefe() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }



    private boolean ValidaPedido() {
        try {

        	// Primero valida cliente y DE
        	if (etCliente.getText().toString().trim().equals("")) {
        		DialogoAviso("", "Cliente inexistente", "", false);
        		btnOK.setEnabled(true);
        		etCliente.requestFocus();
        		return false;

        	} else if (!plSWFR) {
        		if (!leeCliente(etCliente.getText().toString(), etDE.getText().toString())) {
                    DialogoAviso("", "Cliente inexistente", "", false);
        			btnOK.setEnabled(true);
                    etCliente.requestFocus();
                    return false;
                }
                if (etDto.getText().toString().equals("")) {
                    if (TieneDE(etCliente.getText().toString())) {
                        etCliente.setNextFocusDownId(R.id.etDe);
                        if (pcShLicencia.trim().equals("GRE") || oGeneral.getVarios().substring(3, 4).trim().equals("1")) {
                            if (!plYaDE) {
                                piFoco = 2;
                                btnOK.setEnabled(true);
                                consultaClientes();
                                plYaDE = true;
                            }
                        }
                    } else {

                        etCliente.setNextFocusDownId(R.id.etFecha);
                        PintaCli(false); // Muestra los datos del cliente seleccionado

                        AveriguaRuta(etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                        gestorGEN.GrabaTipoEntrada("0", "1", "0", etCliente.getText().toString(), StringToInteger(etDE.getText().toString()));
                        CargaGenerales(); // Recarga datos generales que pudieran cambiar

                    }
                }

                // Refusing the invoice-for-delivery-note-customer question stops validation here.
                if (TestSiCambiaTipo() == false) {
                    etCliente.requestFocus();
                    return false;
                }

                if (oCliente.getSiTu().equals("0")) {//Si cliente inactivo pregunta

                    // The answer is read from plResul immediately after DialogoAviso returns.
                    DialogoAviso("", "Cliente INACTIVO", "¿Desea continuar?", true);
                    if (!plResul) {
                        etCliente.requestFocus();
                        return false;
                    }
                    return ValidaPedidoII();

                } else {
                    return ValidaPedidoII();
                }
        	}

            return ValidaPedidoII();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "ValidaPedido() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

    }

	private boolean TestSiCambiaTipo() {

		boolean vRet = false;
		try {
			String pnTipoFac = spTipDoc.getSelectedItem().toString().trim();
			// A non-zero getTipoFac() marks a customer invoiced by delivery note. Issuing a
			// Factura then needs confirmation.
			if (pnTipoFac.equals("Factura") && oCliente.getTipoFac() != 0) {//Albaran
				DialogoAviso("", "Cliente tipo facturacion ALBARAN", "¿Desea hacerle FACTURA", true);
				if (plResul == false) {
					return vRet;
				}
			}
			vRet = true;
		} catch (Exception e) {
			// An exception leaves vRet false, so the order is rejected.
			Toast.makeText(getActivity(), "TestSiCambiaTipo() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return vRet;
	}

    public static String getHoraActual() {
        Date miFecha = new Date();
        // The time is in 24-hour form, for example "14:05:09".
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formateador.format(miFecha);
    }


    private boolean ValidaPedidoII() {
        try {
            String pcRetorno = "0";
            int pnRetornoFecha = 0;
            // Every check runs only while pcRetorno is still "0", so the first failure wins and
            // its code chooses the message and the focused field below. Risk is skipped when
            // plSWFR is set.
            if (!plSWFR && RiesgoExce()) {
                pcRetorno = "8";
            }

            //Valida fecha
            if (pcRetorno.equals("0")) {
                pnRetornoFecha = isValidDate(etFecha.getText().toString(), false);
                // Results 1 and 2 both reject the date, but only 1 shows "Fecha erronea". Result 2
                // just moves the focus.
                if (pnRetornoFecha == 1 || pnRetornoFecha == 2) {
                    pcRetorno = "3";
                }
            }

			//Valida fecha suministro
			if (pcRetorno.equals("0")) {
				if (etFechaSum.getVisibility() == View.VISIBLE) {
					pnRetornoFecha = isValidDate(etFechaSum.getText().toString(), true);
					if (pnRetornoFecha == 1 || pnRetornoFecha == 2) {
						pcRetorno = "4";
					}
				}
			}

			//SWFR valida descuento
            if (pcRetorno.equals("0") && plSWFR && !TestDto(etDto.getText().toString())) {
            	pcRetorno="5";
            }
            // A delivery note, whether chosen in the spinner or by the checkbox, needs a non-empty
            // pcProvNota.
            if (pcRetorno.equals("0") && (spTipDoc.getSelectedItem().toString().equals("Nota Entrega") || chkNE.isChecked()) && pcProvNota.equals("")) {
            	pcRetorno="6";
            }

            if (pcRetorno.equals("0")) {
            	pcHora = getHoraActual();//Calcula la hora
                // This check runs only when the 18th character of getFun() is "1". The vehicle
                // must be non-zero, an open circulation delivery note must exist, and its date
                // text must match etFecha exactly as a string.
                if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {//Valida vehiculo agente
                    if (oGeneral.getVeh() == 0) {
                        pcRetorno="18";
                    } else if (AlbCirAbierto().trim().equals("")) {
                        pcRetorno="19";
                    } else if (!FechaAlbCir().trim().equals(etFecha.getText().toString())) {
                        pcRetorno="20";
                    }
                }
            }

            if (pcRetorno.equals("0")) {
                // Declining to collect the delivery note cancels validation before
                // ValidaPedidoIII() runs.
                if (chkNE.isChecked() || spTipDoc.getSelectedItem().toString().trim().equals("Nota Entrega")) {//Preguntas NOTA de ENTREGA
                    DialogoAviso("Inicio documento", "¿Recogemos Nota de Entrega?", "", true);
                    if (plResul == false) {
                        etCliente.requestFocus();
                        return false;
                    } else {
                        return ValidaPedidoIII();
                    }
                } else { //No es nota de entrega
                    return ValidaPedidoIII();
                }
            } else {
                if (pcRetorno.equals("17")) {
                    DialogoAviso("", "Codigo cliente sin validar", "", false);
                    etCliente.requestFocus();
                }
                //fecha
                if (pcRetorno.equals("3")) {
                    if (pnRetornoFecha == 1) {
                        DialogoAviso("", "Fecha erronea", "", false);
                    }
                    etFecha.requestFocus();
                }
                // fecha suministro
                if (pcRetorno.equals("4")) {
                    if (pnRetornoFecha == 1) {
                        DialogoAviso("", "Fecha suministro", "", false);
                    }
                    etFechaSum.requestFocus();
                }

                if (pcRetorno.equals("5")) {
                	DialogoAviso("", "Descuento erroneo", "", false);
 	                etDto.requestFocus();
                }

                if (pcRetorno.equals("6")) {
                    DialogoAviso("", "Proveedor nota entrega erroneo", "", false);
                    chkNE.requestFocus();
                }

                if (pcRetorno.equals("7")) {
                    DialogoAviso("", "Cliente sin Ruta", "", false);
                    etCliente.requestFocus();
                }

                if (pcRetorno.equals("8")) {
                    etCliente.requestFocus();
                }

                if (pcRetorno.equals("18")) {
                    DialogoAviso("", "Vehiculo agente erroneo", "", false);
                    etCliente.requestFocus();
                }

                if (pcRetorno.equals("19")) {
                    DialogoAviso("", "Albaran de circulacion cerrado", "", false);
                    etCliente.requestFocus();
                }

                if (pcRetorno.equals("20")) {
                    DialogoAviso("", "Documento fecha distinta albaran circulacion", "", false);
                    etCliente.requestFocus();
                }
                return false;//Si ha entrado llego el error
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "ValidaPedidoII() " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

}
