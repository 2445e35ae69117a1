package quaritix.app;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorCliente;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {


    private static String pcShEmisor;
    private static String pcShSerie;
    private static String pcShPedido;
    private static float pdShNumero;
    private static int piShCentro;
    private static int piShEjer;
    private String pcBloqueo;
    private String pcProvNota;
    private boolean plResul;


    // Acceso a Base de Datos
    private SQLiteDatabase db;

    private GestorCliente gestorCLI;

    private General oGeneral;
    private PedidosCab oPedidosCab;
    private Agente oAgente;

    private float pdTOTAL;
    private float pdPiePag;

    private Cliente oCliente;

    private boolean plCancela;
    private String pcTipoTRZ;
    private boolean plRiesgo;
    private boolean plSWFR;
    private boolean plAutoSinTRZ;
    private boolean plAudiRies;

    /**
     * Closes the document: the risk check runs first, then traceability according to pcTipoTRZ,
     * and only when nothing blocks does YesFinal2 run.
     */
    private void YesFinal() {

        // Reopens the database, since the checks below query it through db and gestorCLI.
        if (!db.isOpen())
            AbrirBD();

        // Tratamiento de RIESGO
        if (ExceRiesgo()) {
            plRiesgo = true;
            Cancelar();
            return;
        }

        // Type "0" means no traceability check, so the document goes straight to YesFinal2.
        if (pcTipoTRZ.trim().equals("0"))
            YesFinal2();
        else {

            // && binds tighter than ||, so plAutoSinTRZ alone enters this branch even when
            // AcumDifeTRZ is false or PenTRZ is not "0".
            if ((AcumDifeTRZ(false)) && oPedidosCab.getPenTRZ().trim().equals("0") || plAutoSinTRZ) {

                try {
                    // Type "2" assigns lots automatically, then checks the differences again; if
                    // any remain, the document is cancelled.
                    if (pcTipoTRZ.trim().equals("2")) {
                        LotesTRZAutom();
                        Barajea();
                        if (AcumDifeTRZ(false)) {
                            AvisoPARA("", "Diferencias en Trazabilidad", "");
                            plCancela = true;
                            Cancelar();
                        } else if (!pcBloqueo.trim().equals("")) {
                            AvisoPARA("", pcBloqueo, "");
                            plCancela = true;
                            Cancelar();
                        } else
                            YesFinal2();
                    } else {
                        // Abre FrmVPXm con los datos del pedido
                        Intent intent = new Intent(getActivity(), FrmVPXm.class);
                        Bundle bun = new Bundle();

                        bun.putString("UsuVar", oAgente.getVAR());
                        bun.putInt("Recarga", 0);
                        bun.putString("Pedido", pcShPedido);
                        bun.putInt("Ejercicio", piShEjer);
                        bun.putString("Serie", pcShSerie);
                        bun.putInt("Centro", piShCentro);
                        bun.putString("Terminal", pcShEmisor);
                        // pdShNumero is a float widened to double here, so the receiver must read
                        // "Numero" with getDouble.
                        bun.putDouble("Numero", pdShNumero);
                        intent.putExtras(bun);
                        startActivityForResult(intent, 666);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A non-blank pcBloqueo blocks the document even when no traceability step
                // applies.
                if (!pcBloqueo.trim().equals("")) {
                    AvisoPARA("", pcBloqueo, "");
                    plCancela = true;
                    Cancelar();
                } else
                    YesFinal2();
            }
        }

    }


    /**
     * Returns true when the document must be cancelled for risk. When the user accepts exceeded
     * risk, it sets plAudiRies instead.
     */
    private boolean ExceRiesgo() {
        // Tratamiento de RIESGO
        boolean plCancela = false;

        boolean lcPlanRiesAgen;
        int liNumDoc = 0;
        boolean lcInicio;
        boolean lcFinRie;
        String lcHoy;
        String lcDesde;
        String lcHasta;
        String lcTexto;
        boolean lcRiesDia;
        boolean lcRieCliDia;
        String docDoc;

        docDoc = oPedidosCab.getDocDoc();

        // Risk applies only when plSWFR is false, and only to sale ("V") invoices, delivery notes
        // and orders without pcProvNota; anything else returns false.
        if (!plSWFR) {
            if ((docDoc.equals("Factura") ||
                    docDoc.equals("Albaran")) ||
                    docDoc.equals("Pedido")) {
                if (oPedidosCab.getTipoDoc().equals("V")) {
                    if (pcProvNota.trim().equals("")) {

                        // A zero-risk client must pay in full, except on an order. The totals are
                        // compared as exact floats.
                        if (oCliente.getRieCero().trim().equals("1") && !docDoc.equals("Pedido")) {
                            if (pdTOTAL != pdPiePag) {
                                DialogoAviso("", "Documento debe estar pagado", "Cliente RIESGO CERO", false);
                                plCancela = true;
                            }
                        }

                        // Plan de riesgo del cliente o, si no tiene, el del agente; el plan 3 no controla
                        if (oCliente.getcCliAvisoRies() != null && !oCliente.getcCliAvisoRies().equals("") &&
                                !oCliente.getcCliAvisoRies().trim().equals("9"))
                            lcPlanRiesAgen = !oCliente.getcCliAvisoRies().trim().equals("3");
                        else
                            lcPlanRiesAgen = !oAgente.getRiesgo().trim().equals("3");

                        // Plan "3" and a prior zero-risk cancel both skip the remaining checks.
                        if (!plCancela && lcPlanRiesAgen) {
                            if (oCliente.getRieCero().trim().equals("0")) {
                                if (pdTOTAL != pdPiePag) {

                                    if (oCliente.getMaxDoc() != 0) {

                                        // Counts the client's open documents: the accumulated
                                        // count, minus those already collected, plus pending ones.
                                        // getFun must be at least 12 characters, because
                                        // characters 11 and 12 are read.
                                        liNumDoc = oCliente.getRieDocAcum() -
                                                NumDocuYaCob(oCliente.getCodigo(), "0") +
                                                gestorCLI.DocHechosPend(oCliente.getCodigo(), oCliente.getDE(), oPedidosCab.getPedido(), "0",
                                                        oGeneral.getFun().substring(10, 11), oGeneral.getFun().substring(11, 12));
                                        // The current document adds to the count only when its
                                        // total is positive and part of it is unpaid.
                                        if (pdTOTAL > 0 && (pdTOTAL - pdPiePag)
                                                != 0) {
                                            if (docDoc.trim().equals("Albaran")) {
                                                if (oGeneral.getFun().substring(10, 11).trim().equals("1")) {
                                                    ++liNumDoc;
                                                }
                                            } else {
                                                // Un pedido cuenta solo si Fun lo indica; el resto siempre
                                                if (docDoc.trim().equals("Pedido")) {
                                                    if (oGeneral.getFun().substring(11, 12).trim().equals("1"))
                                                        ++liNumDoc;

                                                } else
                                                    ++liNumDoc;
                                            }
                                        }

                                        // Only the excess over MaxDoc matters, clamped at zero.
                                        // With 5 open documents and MaxDoc 3, the excess is 2.
                                        // MaxDoc 0 skips the count, so liNumDoc stays 0.
                                        liNumDoc = liNumDoc - oCliente.getMaxDoc();
                                        if (liNumDoc < 0)
                                            liNumDoc = 0;

                                    }

                                    // Control de días de vencimiento
                                    lcRiesDia = false;
                                    lcRieCliDia = false;
                                    // MaxDias 0 turns off the overdue-days check.
                                    if (oCliente.getMaxDias() != 0)
                                        lcRieCliDia = true;

                                    if (lcRieCliDia) {
                                        lcRiesDia = gestorCLI.RiesDias(oCliente.getCodigo(), oPedidosCab.getFecha(), oCliente.getMaxDias(), getActivity());
                                    }

                                    // Control de fechas
                                    lcInicio = false;
                                    lcFinRie = false;
                                    // The authorisation period applies only when the client has a
                                    // risk limit and a non-blank RieAutCla.
                                    if (oCliente.getRiesgo() > 0 && !oCliente.getRieAutCla().trim().equals("")) {
                                        lcDesde = oCliente.getRieDeFec();
                                        lcHasta = oCliente.getRieHaFec();
                                        if (lcDesde.trim().equals(""))
                                            lcDesde = "01/01/2000";
                                        if (lcHasta.trim().equals(""))
                                            lcHasta = "31/12/2100";

                                        // Dates are read as dd/MM/yyyy and rebuilt as yyyyMMdd, so
                                        // "31/12/2100" becomes "21001231". Each date must be at
                                        // least 10 characters, or substring throws.
                                        lcHoy = lcDesde.substring(6, 10) + lcDesde.substring(3, 5) + lcDesde.substring(0, 2);
                                        lcDesde = lcHasta.substring(6, 10) + lcHasta.substring(3, 5) + lcHasta.substring(0, 2);
                                        if ("".compareTo(lcHoy) == -1) {
                                            lcInicio = true;
                                            lcTexto = "PERIODO DE AUTORIZACION NO HA COMENZADO";
                                        } else if ("".compareTo(lcHoy) == 1) {
                                            lcFinRie = true;
                                            lcTexto = "PERIODO DE AUTORIZACION HA CONCLUIDO";
                                        } else
                                            lcTexto = "";
                                    } else
                                        lcTexto = "";

                                    // liNumDoc > 0 triggers on its own even without a risk limit.
                                    // Example of the amount test: RiesAcum 1000, collected 200,
                                    // unpaid 100, limit 600 gives 1000-(200+100)=700 > 600.
                                    if (lcInicio || lcFinRie || lcRiesDia || (oCliente.getRiesgo() > 0 &&
                                            (oCliente.getRiesAcum() - (gestorCLI.RiesCobrado(oCliente.getCodigo()) + (pdTOTAL - pdPiePag)) > oCliente.getRiesgo())
                                            || liNumDoc > 0)) {

                                        String lcTxtDia = "";
                                        String lcTxtImp = "";
                                        String lcTxtDoc = "";

                                        if (oCliente.getRiesgo() > 0 && (oCliente.getRiesAcum() - (gestorCLI.RiesCobrado(oCliente.getCodigo()) + (pdTOTAL - pdPiePag))) > oCliente.getRiesgo()) {
                                            lcTxtImp = "Excedido Importe ";
                                            lcTxtImp += MdShared.fFormataVer(oCliente.getRiesAcum() - gestorCLI.RiesCobrado(oCliente.getCodigo()) + (pdTOTAL - pdPiePag) - oCliente.getRiesgo(), 2);
                                        }

                                        if (liNumDoc > 0) {
                                            if (!lcTxtImp.trim().equals(""))
                                                lcTxtDoc = "\n";
                                            // Uses the default locale, so the digits follow the
                                            // device settings.
                                            lcTxtDoc += "Exc.Doc " + String.format(Locale.getDefault(),"%d", liNumDoc);
                                        }

                                        if (lcRiesDia) {
                                            // The line break is added only when text already comes
                                            // before it.
                                            if (!(lcTxtImp + lcTxtDoc).trim().equals(""))
                                                lcTxtDia += "\n";
                                            lcTxtDia += "Exc.Dias Vto. ";
                                        }

                                        // The client plan is used unless it is null, empty or "9";
                                        // then the agent plan applies. "0" blocks, "1" warns and
                                        // audits, "2" asks, "4" asks for a password. Any other
                                        // value neither warns nor cancels.
                                        if (oCliente.getcCliAvisoRies() == null || oCliente.getcCliAvisoRies().equals("") || oCliente.getcCliAvisoRies().trim().equals("9")) {
                                            if (oAgente.getRiesgo().trim().equals("0")) {
                                                DialogoAviso("Riesgo Excedido", lcTxtImp + lcTxtDoc + lcTxtDia, lcTexto, false);
                                                plCancela = true;
                                            }

                                            if (oAgente.getRiesgo().trim().equals("1")) {
                                                DialogoAviso("Riesgo Excedido", lcTxtImp + lcTxtDoc + lcTxtDia, lcTexto, false);
                                                plAudiRies = true;
                                            }

                                            if (oAgente.getRiesgo().trim().equals("2")) {
                                                DialogoAviso("Riesgo Excedido", lcTxtImp + lcTxtDoc + lcTxtDia  + "\n" + lcTexto, "\u00ef\u00bf\u00bdDesea continuar?", true);
                                                // plResul is read as the answer to the dialog shown
                                                // just above.
                                                if (!plResul) {
                                                    plCancela = true;
                                                } else {
                                                    plAudiRies = true;
                                                }
                                            }

                                            if (oAgente.getRiesgo().trim().equals("4")) {
                                                DialogoAvisoRiesgo("Riesgo Excedido", lcTxtImp + lcTxtDoc + lcTxtDia  + "\n" + lcTexto, "\u00ef\u00bf\u00bdDesea continuar?\n Introduce contrase\u00ef\u00bf\u00bda", true,
                                                        4);
                                                if (plResul) {
                                                    plAudiRies = true;
                                                } else {
                                                    plCancela = true;
                                                }
                                            }
                                        }
                                        else {

                                            if (oCliente.getcCliAvisoRies().trim().equals("0")) {
                                                DialogoAviso("Riesgo Excedido", lcTxtImp + lcTxtDoc + lcTxtDia, lcTexto, false);
                                                plCancela = true;
                                            }

                                            if (oCliente.getcCliAvisoRies().trim().equals("1")) {
                                                DialogoAviso("Riesgo Excedido", lcTxtImp + lcTxtDoc + lcTxtDia, lcTexto, false);
                                                plAudiRies = true;
                                            }

                                            if (oCliente.getcCliAvisoRies().trim().equals("2")) {
                                                DialogoAviso("Riesgo Excedido", lcTxtImp + lcTxtDoc + lcTxtDia + "\n" + lcTexto, "\u00ef\u00bf\u00bdDesea continuar?", true);
                                                if (!plResul) {
                                                    plCancela = true;
                                                } else {
                                                    plAudiRies = true;
                                                }
                                            }

                                            if (oCliente.getcCliAvisoRies().trim().equals("4")) {
                                                DialogoAvisoRiesgo("Riesgo Excedido", lcTxtImp + lcTxtDoc + lcTxtDia + "\n" + lcTexto, "\u00ef\u00bf\u00bdDesea continuar?\n Introduce contrase\u00ef\u00bf\u00bda", true,
                                                        4);
                                                if (plResul) {
                                                    plAudiRies = true;
                                                } else {
                                                    plCancela = true;
                                                }
                                            }
                                        }

                                    }

                                }
                            }
                        }

                    }
                }
            }
        }

        return plCancela;

    }

}
