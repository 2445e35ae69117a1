package quaritix.app;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Locale;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.bbdd.GestorOfertas;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPromExt;
import quaritix.bbdd.GestorRenta;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.EEOportunidades;
import quaritix.beans.General;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.TmpONE;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener,
        quaritix.uti.ArtiDialogFragment.onSubmitListener {

    private String pcCli;
    private String pcArt;
    private String pcPress;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private Articulo oArticulo;
    private Articulo oReserva;
    private Cliente oCliente;
    private General oGeneral;
    private int piPantawidth;
    private int piPantaheight;
    private float pfPantaDensity;
    /**
     * These order keys are static, so every FrmFicha instance shares them. Changing them for one
     * sheet changes them for all.
     */
    private static String pcShURL;
    private static String pcShEmpresa;
    private static String pcshDelegacion;
    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;
    private static String pcShLicencia;
    private static String pcModi;
    private int piTabNego;
    private Agente oAgente;
    private TmpONE oTmpONE;
    private Dialog customDialog3 = null;
    private boolean plFichaModifica;
    private boolean plshServicioGPS = false;
    private boolean plAltaLinea;
    private boolean plYaAviso = false;
    private boolean plResul = false;
    private boolean plArtRepe = false;
    private boolean plNoNego = false;
    private SQLiteDatabase db;
    private GestorPedLIN gestorPEDLIN;
    private GestorOfertas gestorOFERTA;
    private GestorArt gestorART;
    private GestorTmpONE gestorONE;
    private GestorRenta gestorRENTA;
    private GestorPromExt gestorPROMEXT;
    private GestorAuditoria gestorAUDI;
    private GestorAlmacen gestorALMA;
    private GestorAlmaWW gestorALMAWW;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private String pcTipoTRZ;
    private int piDE;
    private String pcProvNota;
    private boolean plHayImg;
    ArrayList<EEOportunidades> Lista_OP;
    ArrayList<EEOportunidades> Lista_NT;
    ArrayList<EEOportunidades> Lista_DN;
    private boolean plContinuaWS = false;
    ArtiDialogFragment ArtiDialogo;
    private TextView recyclableTextView;
    String pcRecuAntes;
    float pdCanAntes;
    float pdDtoAntes;
    float pdPreAntes;
    int piUndAntes;


    /**
     * Builds one table cell. CelFF picks the style: H* cells are headers with white text, C* cells
     * are article rows, and *S cells are right-aligned. Each call makes a new TextView, and
     * recyclableTextView keeps only the most recent one.
     */
    public TextView makeTableRowWithText(String CelFF, int TipoCol, String text, int wei, int hei) {
        recyclableTextView = new TextView(getActivity());
        recyclableTextView.setText(text);

        if (CelFF.trim().equals("HF") || CelFF.trim().equals("HS")) {
            recyclableTextView.setTextColor(getResources().getColor(R.color.white));
        } else {
            recyclableTextView.setTextColor(getResources().getColor(R.color.gris_oscuro));
        }

        if (piPantawidth < 1000) {
            if (CelFF.trim().equals("HF") || (CelFF.trim().equals("CF"))) {
                if (this.pfPantaDensity < 2.0) {
                    if (this.pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    } else {
                        recyclableTextView.setTextSize(10);
                    }
                } else if (this.pfPantaDensity > (float) 3.0) {
                    recyclableTextView.setTextSize(9);
                } else if (FrmStart.cshLicencia.trim().equals("CES")) {
                    recyclableTextView.setTextSize(15);
                } else {
                    recyclableTextView.setTextSize(12);
                }
            } else {
                if (this.pfPantaDensity < 2.0) {
                    if (this.pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    } else {
                        recyclableTextView.setTextSize(10);
                    }
                } else if (this.pfPantaDensity > (float) 3.0) {
                    recyclableTextView.setTextSize(10);
                } else {
                    recyclableTextView.setTextSize(12);
                }
            }
        } else {
            if (this.pfPantaDensity > 2.0) {
                if (CelFF.trim().equals("CF")) {
                    recyclableTextView.setTextSize(14);
                } else {
                    recyclableTextView.setTextSize(14);
                }
            } else {
                if (CelFF.trim().equals("CF")) {
                    if (this.pfPantaDensity < 2.0) {
                        if (this.pfPantaDensity <= 1.5) {
                            recyclableTextView.setTextSize(14);
                        } else {
                            recyclableTextView.setTextSize(10);
                        }
                    } else {
                        // For width 1000 or more, only a density of exactly 2.0 reaches this
                        // point, since above 2.0 is handled earlier and below 2.0 by the inner
                        // branch. A 1200x1920 screen then gets size 20, and a 1200x800 one gets
                        // 12.
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize(12);
                        }
                    }
                } else {
                    if (this.pfPantaDensity < 2.0) {
                        if (this.pfPantaDensity <= 1.5) {
                            recyclableTextView.setTextSize(14);
                        } else {
                            recyclableTextView.setTextSize(10);
                        }
                    } else {
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize(12);
                        }
                    }
                }
            }
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (this.pfPantaDensity > (float) 2.0) {
                if (CelFF.trim().equals("HF") || CelFF.trim().equals("CF")) {
                    // Width is a percentage of piPantawidth in integer arithmetic, so the
                    // remainder is dropped. Example: 720 px and wei 20 give 144 for HF/CF; other
                    // cells get wei+2, so 720*22/100 = 158.
                    recyclableTextView.setWidth((piPantawidth * wei) / 100);
                } else {
                    recyclableTextView.setWidth((piPantawidth * (wei + 2)) / 100);
                }
            } else {
                if (CelFF.trim().equals("HF") || CelFF.trim().equals("CF")) {
                    recyclableTextView.setWidth((piPantawidth * (wei + 10)) / 100);
                } else {
                    recyclableTextView.setWidth((piPantawidth * wei) / 100);
                }
            }
        } else {
            if (this.pfPantaDensity > (float) 2.0) {
                if ((CelFF.trim().equals("HF") || CelFF.trim().equals("CF"))) {
                    recyclableTextView.setWidth((piPantawidth * (wei - 5)) / 100);
                } else {
                    recyclableTextView.setWidth((piPantawidth * (wei - 1)) / 100);
                }
            } else {
                // Exact match only: a 1024x600 screen at density 1.0 keeps the plain percentage
                // for header and first-column cells and widens the others by one or two points;
                // any other screen at density 2.0 or below falls to the next branch.
                if (piPantawidth == 1024 && piPantaheight == 600 && this.pfPantaDensity == (float) 1.0) {
                    if (CelFF.trim().equals("HF") || CelFF.trim().equals("CF")) {
                        recyclableTextView.setWidth((piPantawidth * wei) / 100);
                    } else {
                        if (CelFF.trim().equals("HS")) {
                            recyclableTextView.setWidth((piPantawidth * (wei + 1)) / 100);
                        } else {
                            recyclableTextView.setWidth((piPantawidth * (wei + 2)) / 100);
                        }
                    }
                } else {
                    if (CelFF.trim().equals("HF") || CelFF.trim().equals("CF")) {
                        // Landscape at density 2.0 or below narrows first-column and header cells
                        // by ten points, so wei must be above 10 for a positive width. Example:
                        // 1280 px and wei 30 give 1280*20/100 = 256 px.
                        recyclableTextView.setWidth((piPantawidth * (wei - 10)) / 100);
                    } else {
                        recyclableTextView.setWidth((piPantawidth * (wei - 2)) / 100);
                    }
                }
            }
        }

        recyclableTextView.setHeight(hei);

        if (CelFF.trim().equals("HS") || CelFF.trim().equals("CS")) {
            recyclableTextView.setGravity(Gravity.RIGHT);
        }

        if (CelFF.trim().equals("HS") || CelFF.trim().equals("HF")) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_cabecera);
        }
        if (CelFF.trim().equals("CF") || CelFF.trim().equals("CS")) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulo);
        }

        // A negative value paints the cell red, but a TipoCol of 1, 2 or 4 replaces that
        // background, so those columns never show red.
        if (this.StringToFloat(text) < 0) {
            recyclableTextView.setBackgroundColor(Color.RED);
        }
        if (TipoCol == 1) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulocad);
        }
        if (TipoCol == 2) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulocad);
        }
        if (TipoCol == 4) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_hoy);
        }

        return recyclableTextView;
    }
	/**
	 * Opens the line dialog for an article. A line number of 0 means the order has no line for it
	 * yet; the check uses QueLineaModi when the sheet is editing an existing document.
	 */
	private void CargaDatosArticulo(String pcArt, String pcPress) {

		if (plFichaModifica == false) {

			try {
				int piLinevasio = 0;
				piLinevasio = gestorPEDLIN.QueLinea(pcShPedido, piShEjer,
				pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero,
				 pcArt, pcPress);

				if (piLinevasio != 0) {
					plAltaLinea = false;
					LineaArticulo(piLinevasio);
				} else {
					// plAltaLinea marks a line created by this screen through CargaTeleventa, so a
					// later "Cancelar" deletes it again instead of leaving an empty line in the
					// order.
					plAltaLinea = true;
					CargaTeleventa(pcArt, pcPress);
					// The line is looked up again after CargaTeleventa. If that still returns 0,
					// no dialog opens and no message is shown.
					piLinevasio = gestorPEDLIN.QueLinea(pcShPedido, piShEjer,
							pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero,
							pcArt, pcPress);
					if (piLinevasio != 0) {
						LineaArticulo(piLinevasio);
					}
				}

			} catch (Exception e) {
				AvisoChulo(
						"Error leyendo linea pedidos",
						e.getMessage(), "");
			}

		} else {
			try {
				int piLinevasio = 0;
				piLinevasio = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer,
						pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero,
						pcArt, pcPress);
				if (piLinevasio != 0) {
					plAltaLinea = false;
					LineaArticulo(piLinevasio);
				} else {
					plAltaLinea = true;
					CargaTeleventa(pcArt, pcPress);
					piLinevasio = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer,
							pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero,
							pcArt, pcPress);
					if (piLinevasio != 0) {
						LineaArticulo(piLinevasio);
					}
				}

			} catch (Exception e) {
				AvisoChulo(
						"Error leyendo linea pedidos",
						e.getMessage(), "");
			}
		}
	}
	private void LineaArticulo(int piNumLin) {

		oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie,
				piShCentro, StringToInteger(pcShEmisor), pdShNumero,
				piNumLin, 0);
		if (oPedidosLin != null) {
			oArticulo = gestorART.leeArt(oPedidosLin.getArticulo(),
                    String.format(Locale.getDefault(),"%03d",oPedidosLin.getPress()),
					true);
			if (oArticulo != null) {
				pcArt = oArticulo.getCodigo();
				pcPress = String.format(Locale.getDefault(),"%03d",oArticulo.getPrese());
				// plHayImg is only ever set to true here, never reset, so it stays true for later
				// articles once one had an image.
				if (gestorART.TieneIMG(pcArt, pcPress)) {
					plHayImg = true;
				}
				boolean plValido = true;
				if (piTabNego != 0) {
					plValido = SiNegociado(pcArt, pcPress);
				}
				if (plValido) {
					if (plFichaModifica == false) {
						ComprobarArt(oPedidosLin.getPed());
					}
					if (plArtRepe == false) {
						// The dialog always opens in edit mode "1" because the line already exists
						// at this point, whether it was found or just created.
						DialogoLin(oPedidosLin.getTeleventa(), "1", piNumLin, 0);
					} else {
						NoRepeArt();
					}
				} else {
					AvisoChulo("Comprobando articulo",
							"Articulo no negociado", "");
					plNoNego = true;
				}

			} else {
				AvisoChulo("Leyendo articulo pedido",
						"Objeto Artículo erróneo", "");
			}

		}else {
			AvisoChulo("Leyendo linea pedido", "Objeto Linea erróneo",
					"");
		}
	}
	private void DialogoLin(String Televenta, String pcModi, int piLinea,
			int piSubLinea) {
		boolean puedeAbrir = true;

		String pcTienePrese;
		if (oArticulo.getSituacion() == 0) {
            // The check below reads plResul right after AvisoYN returns, so it depends on AvisoYN
            // having set plResul before returning.
            this.AvisoYN(
            oArticulo.getDes(),
                    "Articulo INACTIVO ¿Desea continuar?",
                    getActivity());
            if (plResul == false) {
                puedeAbrir = false;
            }
		}
		String Cif = oCliente.getCif();
		if (Cif.equals("")) {
			// An empty CIF blocks the dialog except for client type 9.
			if (oCliente.getTipoCli() != 9) {
				AvisoChulo("", "Cliente sin cif", "");
				puedeAbrir = false;
			}
		}
		if (RecargasNOPreparadas()) {
			AvisoChulo("", "Recarga sin finalizar", "");
			puedeAbrir = false;
		}

		// The reservation is read even when the dialog will not open.
		oReserva = gestorART.DatosReserva(pcCli, piDE,
				oArticulo.getCodigo(), oArticulo.getPrese());

		if (puedeAbrir) {
			ArtiDialogo = new ArtiDialogFragment();
			ArtiDialogo.mListener = this;
			ArtiDialogo.plshServicioGPS = plshServicioGPS;
			// The dialog cannot be dismissed by the user, so it closes only through
			// setOnSubmitListener, which calls ArtiDialogo.dismiss().
			ArtiDialogo.setCancelable(false);
			ArtiDialogo.plDtoMercancia = false;
			if (TienePrese(oArticulo.getCodigo())) {
                pcTienePrese = "1";
            } else {
                pcTienePrese = "0";
            }
			ArtiDialogo.db = this.db;
			ArtiDialogo.gestorOFERTA = this.gestorOFERTA;
			ArtiDialogo.gestorPROMEXT = this.gestorPROMEXT;
			ArtiDialogo.gestorAUDI = this.gestorAUDI;
			ArtiDialogo.gestorAUDIGPS = this.gestorAUDIGPS;
			ArtiDialogo.gestorALMA = this.gestorALMA;
		    ArtiDialogo.gestorALMAWW = this.gestorALMAWW;
			ArtiDialogo.gestorONE = this.gestorONE;
			ArtiDialogo.gestorRENTA = this.gestorRENTA;
			ArtiDialogo.oCliente = this.oCliente;
			ArtiDialogo.oArticulo = this.oArticulo;
			ArtiDialogo.oReserva = this.oReserva;
			ArtiDialogo.oGeneral = this.oGeneral;
			ArtiDialogo.oPedidosCab = this.oPedidosCab;
			ArtiDialogo.plPedImp = false;
			oTmpONE = null;
			ArtiDialogo.oTmpONE = oTmpONE;
			ArtiDialogo.pcShPedido = pcShPedido;
			ArtiDialogo.piShEjercicio = piShEjer;
			ArtiDialogo.pcShSerie = pcShSerie;
			ArtiDialogo.piShCentro = piShCentro;
			ArtiDialogo.pcShEmisor = pcShEmisor;
			ArtiDialogo.pdShNumero = pdShNumero;
            ArtiDialogo.pcShTipoDoc = this.oPedidosCab.getTipoDoc();
			ArtiDialogo.pcShLicencia = pcShLicencia;
			ArtiDialogo.pcShURL = pcShURL;
			ArtiDialogo.pcCodArt = oArticulo.getCodigo();
            ArtiDialogo.piPress= oArticulo.getPrese();
			ArtiDialogo.pcDes = oArticulo.getDes();
			ArtiDialogo.pcResum = oArticulo.getRes();
			ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
			ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
			ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
			ArtiDialogo.piDeciPV = oGeneral.getDeciPV();
			ArtiDialogo.pcCliPromInt = oCliente.getPromInt();
			ArtiDialogo.pcPromExt = oGeneral.getPrEx();
			ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
			ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
			ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
			ArtiDialogo.plFicha = true;
			ArtiDialogo.pcDocDoc = this.oPedidosCab.getDocDoc();
			ArtiDialogo.pcGenFun = oGeneral.getFun();
			ArtiDialogo.pcUsuFUN = oAgente.getFUN();
			ArtiDialogo.pcUsuVAR = oAgente.getVAR();
			ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
			ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
			ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
			ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
			ArtiDialogo.piTarifa = oPedidosCab.getTari();
			ArtiDialogo.pcDos = oPedidosCab.getDos();
			// Takes the character at index 30 of the agent's VAR string, so VAR must be at least
			// 31 characters long. A shorter string throws StringIndexOutOfBoundsException.
			ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31);
			ArtiDialogo.pcShEmpresa = pcShEmpresa;
			ArtiDialogo.pcshDelegacion = pcshDelegacion;
			ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
			ArtiDialogo.plHayImg = plHayImg;
			ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
			ArtiDialogo.pcPV = oPedidosCab.getPV();
            ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
            ArtiDialogo.pcTR = oPedidosCab.getTR();
			ArtiDialogo.pcTienePrese = pcTienePrese;
			ArtiDialogo.pcGesCAM = oAgente.getCAM();
			ArtiDialogo.pcProvNota = pcProvNota;
			ArtiDialogo.plSWFR = false;
			ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
			ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
			ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
            ArtiDialogo.pcNoVendido = "0";
            ArtiDialogo.pcAgeVar = oAgente.getVAR();
			if (pcModi.trim().equals("1")) {

				ArtiDialogo.pcModi = "1";
				ArtiDialogo.piLinea = piLinea;
				ArtiDialogo.piSubLinea = piSubLinea;
				ArtiDialogo.plYaGrabada = true;
				if (Televenta.trim().equals("1")) {
					ArtiDialogo.plSRCDLin = true;
				} else {
					ArtiDialogo.plSRCDLin = false;
				}

				// The "Antes" values are kept both here and in the dialog, so the line's state
				// from before the edit is still known after the dialog changes it.
				if (this.oPedidosLin != null) {
					ArtiDialogo.oPedidosLin = this.oPedidosLin;
					piUndAntes = this.oPedidosLin.getUnd();
					pdCanAntes = this.oPedidosLin.getCan();
					pdPreAntes = this.oPedidosLin.getPrecio();
					pdDtoAntes = this.oPedidosLin.getDto();
					pcRecuAntes = this.oPedidosLin.getRecu();
					ArtiDialogo.piUndAntes = this.oPedidosLin.getUnd();
					ArtiDialogo.pdCanAntes = this.oPedidosLin.getCan();
					ArtiDialogo.pdPreAntes = this.oPedidosLin.getPrecio();
					ArtiDialogo.pdDtoAntes = this.oPedidosLin.getDto();
					ArtiDialogo.pcRecuAntes = this.oPedidosLin.getRecu();
				}

			} else {
				// For a new line, every "Antes" value starts at zero or empty.
				ArtiDialogo.pcModi = "0";
				ArtiDialogo.piLinea = 0;
				ArtiDialogo.piSubLinea = 0;
				ArtiDialogo.plYaGrabada = false;
				ArtiDialogo.plSRCDLin = false;
				ArtiDialogo.piUndAntes = 0;
				ArtiDialogo.pdCanAntes = 0;
				ArtiDialogo.pdPreAntes = 0;
				ArtiDialogo.pdDtoAntes = 0;
				ArtiDialogo.pcRecuAntes = "";
			}
			ArtiDialogo.show(getFragmentManager(), "");

		} else {
			// A blocked dialog is reported through NoRepeArt and sets plArtRepe, which makes
			// LineaArticulo take the NoRepeArt path from then on.
			NoRepeArt();
			plArtRepe = true;
		}
	}
	@Override
	public void setOnSubmitListener(String pcAction,
                                    PedidosLin oPedidosLin,boolean pdTotMar, boolean pdTotMarEur) {
		// Returns orientation control to the activity below, undoing any lock set while the dialog
		// was open.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_BEHIND);
		OcultaTeclado();
		if (pcAction.trim().equals("Grabar")) {
			NuevaLinea(oPedidosLin,pdTotMar,pdTotMarEur);
			LimpiarFicha();
			CargaFicha();
            GrabaParamShared();
		} else if (pcAction.trim().equals("ReGrabar")) {
			// The article, presentation and quantity are refreshed only when the re-save succeeds.
			if (RegrabaLinea(oPedidosLin)) {
				pcArt = oPedidosLin.getArticulo();
				pcPress = String.format(Locale.getDefault(),"%03d",oPedidosLin.getPress());
				GrabaCantidad(oPedidosLin.getCan());
				PintarVista();
			}
		}  else if (pcAction.trim().equals("Cancelar")) {
            // Only a line added by CargaTeleventa in this pass is removed. A line that already
            // existed is left as it was.
            if (plAltaLinea) {
                AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
            }
            PintarVista();
		}

		Cancelar();
		if (customDialog3 != null) {
			customDialog3.dismiss();
			// pcModi here is the static field, not the mode passed to the dialog. The list is
			// refilled only when no warning has been shown and the sheet is not in modify mode.
			if (plYaAviso == false && pcModi.equals("1") == false) {
				llenalist();
			}
		}
		ArtiDialogo.dismiss();
		if (plContinuaWS) {
			Intent i = new Intent(getActivity(), FrmNotificaciones.class);
			i.putExtra("pcShURL", pcShURL);
			i.putExtra("pcPantalla", "FrmFicha2");
			i.putExtra("pcCliente", this.pcCli);
			// Company and branch are parsed as integers, so non-numeric values throw
			// NumberFormatException here, after the dialog has already been dismissed.
			i.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
			i.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
			i.putExtra("piEjercicio", piShEjer);
			i.putExtra("piDE", piDE);
			i.putExtra("piAge", oAgente.getCodigo());
			i.putExtra("Lista_noti", Lista_OP);
			i.putExtra("Lista_NT", Lista_NT);
			i.putExtra("Lista_DN", Lista_DN);
			i.putExtra("plAutomati", true);
			ReturnNoti.launch(i);
		}
	}

}
