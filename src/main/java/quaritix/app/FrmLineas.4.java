package quaritix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorLogi;
import quaritix.bbdd.GestorLotProm;
import quaritix.bbdd.GestorOrdRutas;
import quaritix.bbdd.GestorPedIVA;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorPedLinTRZ;
import quaritix.bbdd.GestorTmpIvas;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.TabLogi;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    DialogoBarras BarrDialogo;
    Button btnLotProm;

    private SQLiteDatabase db;
    private GestorBD myBDAdapter;

    private String pcHoja, pcQuin, pcAgruBarras;

    private GestorAlmacen gestorALMA;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedIVA gestorPEDIVA;
    private GestorCliente gestorCLI;

    private GestorTmpIvas gestorTMPIVAS;
    private GestorLotProm gestorLOTPROM;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorOrdRutas gestorORDRUT;
    private GestorLogi gestorTABLOGI;

    private PedidosCab oPedidosCab;
    private Agente oAgente;
    private General oGeneral;
    private Cliente oCliente;
    private TabLogi oTabLogi;

    private static String pcPIPedido;
    private static int piPICentro, piPITermi, piPIEje;
    private static float pdPINumero;
    private static boolean plPedImp;
    private static String pcPISerie;

    private int piXXRuta, piXXOrden;
    private float pdXXPagado;

    private String pcProvNota;

    private String pcCli;
    private int piTivCli;

    private boolean plBarras, plExceAnt, plRota;

    AutoCompleteTextView etArticulo;

    private int piDeciCan, piDeciDto, piDeciPre, piDE, piDeciLin;
    private String pcDos;
    private LinearLayout lyIni;

    private boolean plTesteandoEAN, plYaPC, plSWFR;
    private String pcCodArt, pcPrese, pcCliEnvio;

    private static int piShEjer;
    private static int piShCentro;
    private static String pcShSerie;
    private static String pcShPedido;
    private static float pdShNumero;
    private static String pcShEmisor;

    // Para tema Trazabilidad
    private String pcTipoTRZ;

    @Override
    public void onResume() {
        super.onResume();
        // The database is opened on every resume and closed on every pause, so it is never held
        // while the fragment is paused.
        AbrirBD();
    }

    @Override
    public void onPause() {
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        super.onPause();
    }

    private void LOADFrmLineas()
    {
        // The logistics table is read only when FacLog is "1". Otherwise oTabLogi stays as it was.
        if (oPedidosCab.getFacLog().trim().equals("1")) {
            gestorTABLOGI = new GestorLogi(db);
            oTabLogi = gestorTABLOGI.leelogi();
        }

        piDeciCan = oGeneral.getDeciCan();
        piDeciDto = oGeneral.getDeciDto();
        piDeciPre = oGeneral.getDeciPre();

        // Decimales de Importes y Precios
        piDeciLin = StringToInteger(oGeneral.getVarios().substring(30, 31));
        if (piDeciLin < 2) piDeciLin = 2;

        pcDos = oPedidosCab.getDos();

        // Color de fondo
        PintaDOS();

        // Datos del proveedor
        pcProvNota = oPedidosCab.getProveedor();

        pcCli = oPedidosCab.getCliente();
        piDE = oPedidosCab.getDE();

        // Carga orden ruta de la visita en caso de que utilice CLIENTES MOVIL
        piXXRuta = 0;
        piXXOrden = 0;
        pdXXPagado = oPedidosCab.getPagado();
        // Only send modes "2" (RutRepa) and "3" (RutMov) load a route and visit order. Any other
        // mode leaves both at 0.
        if (pcCliEnvio.trim().equals("2")) {
            piXXRuta = oPedidosCab.getRutRepa();
            piXXOrden = gestorORDRUT.OrdenVisita(piXXRuta, oPedidosCab.getCliente(), oPedidosCab.getDE());
        }
        if (pcCliEnvio.trim().equals("3")) {
            piXXRuta = oPedidosCab.getRutMov();
            piXXOrden = gestorORDRUT.OrdenVisita(piXXRuta, oPedidosCab.getCliente(), oPedidosCab.getDE());
        }

        // Para tema Trazabilidad
        pcTipoTRZ = oGeneral.getFun().substring(12, 13);

        // Nuevo cliente
        if (oPedidosCab.getCliente().trim().equals("NUEVO CLIE"))
            plSWFR = true;
        else
            plSWFR = false;

        // Borrar tablas temporales
        db.execSQL("DELETE FROM TmpFicha");
        db.execSQL("DELETE FROM TmpNewArt");

        // TmpEnvase is cleared only when envases are in use and the document is a "Pedido" or a
        // new one.
        if ((oPedidosCab.getDocDoc().trim().equals("Pedido") || pcShPedido.trim().equals("")) && !oGeneral.getEnvases().trim().equals("0"))
            db.execSQL("DELETE FROM TmpEnvase");
    }

    private void PintaDOS() {
        if (pcDos.trim().equals("1")) {
            Drawable miImagen = getResources().getDrawable(R.drawable.degradado);
            lyIni.setBackground(miImagen);
        }
    }

    private boolean PantaINI() {
        boolean lSSQL = false;
        try {
            // The promotion lot button is visible only when the client and DE have lots and the
            // order is not imported.
            btnLotProm.setVisibility(View.GONE);
            if (gestorLOTPROM.HayLotProm(pcCli, piDE))
                btnLotProm.setVisibility(View.VISIBLE);
            if (plPedImp)
                btnLotProm.setVisibility(View.GONE);

            // Acero tabla de TmpIvas
            gestorTMPIVAS.Acerado();

            // Carga la tabla TmpIva para sacar posteriormente el totalizado
            piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());

            // Tema Rota
            if (oAgente.getRota().substring(0, 1).trim().equals("1")) {
                // plExceAnt is only ever set to true here and never reset.
                plRota = true;
                if (oAgente.getRota().substring(4, 5).trim().equals("1"))
                    plExceAnt = true;
            }

            // A non-empty pcShPedido means the document already exists. Stock is adjusted from its
            // lines while they are still present, and only afterwards are the lines deleted.
            if (!pcShPedido.trim().equals("")) {
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                    // Albaranes de un pedido
                        if (!pcTipoTRZ.trim().equals("0")) {
                            // The traceability stock and lines are handled first, and only when
                            // pcTipoTRZ is not "0". The general stock follows.
                            gestorALMATRZ.SubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, "-", oPedidosCab.getTipoDoc(), pcDos, piDeciCan);
                            gestorPEDLINTRZ.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, 99999);
                        }
                        gestorALMA.SubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, "-", oPedidosCab.getTipoDoc(), pcDos, piDeciCan);

                    RecuperaEnvases();
                }

                // Alta de un pedido con Partida
                if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
                    pcHoja = oPedidosCab.getHR();
                    pcQuin = oPedidosCab.getQuin();
                }

                // Borra las lineas como si hubiera cambiado algo en el pedido
                gestorPEDLIN.BorraSubLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, 99999);

                if (!plSWFR) {
                    String pcTipDocu = oPedidosCab.getDocDoc();
                    // Accumulated risk is touched only for a client that is not new, and never for
                    // "Pedido" or "Nota Entrega".
                    if (!pcTipDocu.trim().equals("Pedido") && !pcTipDocu.trim().equals("Nota Entrega")) {
                        // RIESGO ACUM.
                        float pdTotalDocumento = gestorPEDIVA.TOTALIZA(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab
                                .getdFinImp(), oPedidosCab.getFinCiva(), oPedidosCab.getFinCreq(), oPedidosCab.getFianza());
                        if (oPedidosCab.getTipoDoc().trim().equals("D"))
                            pdTotalDocumento = 0 - pdTotalDocumento;
                        // Both negations together leave type "D" documents with their own sign and
                        // negate every other type. For example, a total of 120 becomes -120 for a
                        // non-D document and stays 120 for "D".
                        pdTotalDocumento = 0 - pdTotalDocumento;
                        String pcCli = oPedidosCab.getCliente();
                        int piDE = oPedidosCab.getDE();
                        try {
                            // The amount is formatted with two decimals and any comma is turned
                            // into a dot, so locales with a decimal comma still give a valid SQL
                            // number. DE is padded to three digits, so 7 becomes "007". For
                            // example, RiesAcum 500 plus -120 is written as 380.00.
                            String sql = "UPDATE CLIENTES SET fdCliRiesAcum = " + String.format(Locale.getDefault(), "%.2f", oCliente.getRiesAcum() + pdTotalDocumento).replace(",", ".") + " "
                                    + "WHERE  fcCliCod = ? and fiCliDE = " + String.format(Locale.getDefault(), "%03d", piDE);
                            db.execSQL(sql, new Object[]{pcCli});
                            // The client is read again so oCliente holds the updated accumulated
                            // risk. A failure here is only printed, and PantaINI carries on.
                            oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                pcHoja = "";
                pcQuin = "";

                // Limpia temporales en stock almacen
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido"))
                    if (!gestorPEDLIN.HayLineasCortadas(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero)) {
                        gestorALMAWW.Acerado();
                        gestorALMAWWTRZ.Acerado();
                    }

                boolean hayLineas = gestorPEDLIN.HayLineas(pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero);

                // Telemarketing
                if (oPedidosCab.getTipoDoc().trim().equals("V")) {
                    if (oAgente.getSRCD().substring(0, 1).equals("1")) {
                        if (!oAgente.getVAR().substring(2, 3).trim().equals("1")) {
                            if (!plRota) {
                                if (!plSWFR) {
                                    if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                        if (oCliente.getCliSW().substring(14, 15).equals("1") && !hayLineas && !plPedImp) {
                                            CargaTeleventa();
                                        }
                                    }
                                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                        if (oCliente.getCliSW().substring(15, 16).equals("1") && !hayLineas && !plPedImp) {
                                            CargaTeleventa();
                                        }
                                    }
                                }
                            } else {
                                if (!hayLineas)
                                    CargaTeleOrden();
                            }
                        }
                    }
                }
            }

            if (plPedImp) {
                CargaPedidosImportados(pcPIPedido, piPIEje, pcPISerie, piPICentro, piPITermi, pdPINumero, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);
            }

            // Control de teclado
            if (!FrmStart.lshEan) {
                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            } else
                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);

            // True is returned only if the whole setup ran without an exception. Otherwise the
            // error dialog is shown and false is returned.
            lSSQL = true;
        } catch (Exception e) {
            AvisoYN("ERROR (PantaINI)", e.getMessage(), getActivity());
        }
        return lSSQL;
    }

    private void Salida() {
        guardarRecordar("");
        try {
            // Pending collections are offered only when both agent flags are "1", and only once
            // per fragment because of plYaPC. A second exit goes straight to SalidaFINAL.
            if (oAgente.getCOB().substring(2, 3).trim().equals("1") && oAgente.getVAR().substring(33, 34).trim().equals("1")) {
                if (!plYaPC && oCliente != null) {
                    plYaPC = true;
                    if (TienePCOB(oCliente.getCodigo(), oCliente.getDE())) {
                        consultaPCobro();
                    } else {
                        SalidaFINAL();
                    }
                } else {
                    SalidaFINAL();
                }
            } else {
                SalidaFINAL();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Salida() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void SalidaFINAL() {
        try {
            // The database and adapter are closed before the activity finishes.
            if (db != null) {
                db.close();
            }
            myBDAdapter.close();
            this.getActivity().finish();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "SalidaFINAL() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void guardarRecordar(String texto) {
        SharedPreferences settings = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // commit() writes synchronously, so "ultinom" is already empty before the exit continues.
        settings.edit().putString("ultinom", "").commit();
    }

    public void consultaPCobro() {
        try {
            Intent i = new Intent(getActivity(), FrmPendCobro.class);
            Bundle bundle = new Bundle();
            bundle.putString("Cliente", oCliente.getCodigo());
            bundle.putInt("DE", oCliente.getDE());
            bundle.putString("NomF", oCliente.getNomFis());
            bundle.putString("NomC", oCliente.getNomCom());
            bundle.putInt("Ruta", oPedidosCab.getRutMov());

            i.putExtras(bundle);
            // Request code 90 identifies this screen's result when it comes back.
            startActivityForResult(i, 90);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "consultaPCobro() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void LeidoScan(String pcLeido) {
        try {
            // These lengths are the common barcode lengths (EAN-8, UPC-A, EAN-13, GTIN-14) and go
            // to the CODBARR lookup. Anything longer than 15 opens the EAN dialog. Lengths 15 and
            // below that are not listed just clear the field.
            switch (pcLeido.length()) {
                case 13:
                case 8:
                case 14:
                case 12:
                    LeeBarras(pcLeido);
                    break;
                default:
                    if (pcLeido.length() > 15)
                        DialogoEAN(pcLeido);
                    else {
                        etArticulo.setText("");
                        etArticulo.requestFocus();
                    }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "LeidoScan()" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void LeeBarras(String pcBarras) {
        try {
            pcAgruBarras = "";
            String cComando, codigo = "", pcPrese = "";
            // The scanned code is left-padded to 15 before it is compared with fcBarrCod.
            pcBarras = MdShared.LPAD(pcBarras, 15);
            cComando = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
            Cursor cCodBarr;
            cCodBarr = db.rawQuery(cComando, new String[]{pcBarras});
            int result = 0;
            if (cCodBarr.moveToFirst()) {
                // Every matching row is counted, and the last row's values are kept. More than one
                // match means the presentation must be chosen in the dialog.
                do {
                    codigo = cCodBarr.getString(2);
                    pcPrese = cCodBarr.getInt(3) + "";
                    pcAgruBarras = cCodBarr.getString(4);
                    result++;
                } while (cCodBarr.moveToNext());
            } else {
                pcPrese = "0";
            }
            cCodBarr.close();
            if (result != 0) {
                if (result > 1) {
                    // Varias presentaciones para el mismo codigo de barras: se ofrece elegir
                    EligeDialogoBarras(pcBarras);
                } else {
                    // The presentation is passed as three digits, so 5 becomes "005".
                    LocalizadoArt(codigo, String.format(Locale.getDefault(), "%03d", Integer.parseInt(pcPrese)));
                }
            } else {
                DialogoAviso("", "Articulo inexistente", "", false);
                Limpia();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "LeeBarras() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void LocalizadoArt(String pcCodigo, String pcSubfa) {
        try {
            pcCodArt = pcCodigo;
            pcPrese = pcSubfa;
            plBarras = true;
            // plBarras records that the article came from a scan.
            boolean lExisArt = leeArt(pcCodArt, pcPrese);
            if (lExisArt) {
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
        } catch (Exception e) {
            Toast.makeText(getActivity(), "LocalizadoArt() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void EligeDialogoBarras(String pcBarras) {
        try {
            // plTesteandoEAN stays true while the dialog is open. The dialog cannot be cancelled,
            // so only setDevolver resets this flag and dismisses it.
            plTesteandoEAN = true;

            BarrDialogo = new DialogoBarras();
            BarrDialogo.mListener = this;
            BarrDialogo.setCancelable(false);
            BarrDialogo.db = db;
            BarrDialogo.pcBarras = pcBarras;
            BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();

            FragmentManager fragmentManager = getFragmentManager();
            BarrDialogo.show(fragmentManager, "");
        } catch (Exception e) {
            Toast.makeText(getActivity(), "EligeDialogoBarras() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setDevolver(String pcSiNo, String pcArti, String pcRefe) {
        try {
            plTesteandoEAN = false;
            // Only a "Y" answer with a non-empty article goes on to locate the article. Any other
            // answer clears the input.
            if (pcSiNo.trim().equals("Y") && !pcArti.trim().equals("")) {
                LocalizadoArt(pcArti, pcRefe);
            } else {
                Limpia();
            }
            BarrDialogo.dismiss();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "setDevolver() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
