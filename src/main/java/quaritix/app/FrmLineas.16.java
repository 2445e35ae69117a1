package quaritix.app;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.beans.Cliente;
import quaritix.beans.PedidosCab;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {

    private SQLiteDatabase db;
    private Cliente oCliente;
    private PedidosCab oPedidosCab;
    ActivityResultLauncher<Intent> ReturnAGProm;
    private static int piTabNego;
    private static int piShCentro;
    private static int piShEjer;
    private static float pdShNumero;
    private static String pcShSerie;
    private static String pcShPedido;
    private static String pcShEmisor;

    /**
     * Opens FrmAgruProm with the order header data. ReturnAGProm handles the result.
     */
    private void consultaAgruProm(int iLinea, String tipo) {
        try {
            Intent oIntent = new Intent(getActivity(), FrmAgruProm.class);
            oIntent.putExtra("btninfo", false);
            oIntent.putExtra("TipoDoc", oPedidosCab.getTipoDoc());
            oIntent.putExtra("Cliente", oPedidosCab.getCliente());
            oIntent.putExtra("DE", oPedidosCab.getDE());
            oIntent.putExtra("Docdoc", oPedidosCab.getDocDoc());
            oIntent.putExtra("tabnego", piTabNego);
            // Without a loaded client, zone 0 is sent.
            if (oCliente == null) {
                oIntent.putExtra("Zona", 0);
            } else {
                oIntent.putExtra("Zona", oCliente.getZona());
            }
            oIntent.putExtra("Canal", oPedidosCab.getCanal());
            oIntent.putExtra("Estab", oPedidosCab.getEstab());
            oIntent.putExtra("RutaRep", oPedidosCab.getRutRepa());
            oIntent.putExtra("RutaMov", oPedidosCab.getRutMov());
            oIntent.putExtra("Agencia", oPedidosCab.getAgencia());
            oIntent.putExtra("Vendedor", oPedidosCab.getVen());
            oIntent.putExtra("Tipologia", oPedidosCab.getFacTipologia());
            oIntent.putExtra("Fide", oPedidosCab.getFide());
            oIntent.putExtra("ClasesCli", oPedidosCab.getcClasesCli());
            oIntent.putExtra("Fecha", oPedidosCab.getFecha());
            oIntent.putExtra("cAgprom", tipo);
            oIntent.putExtra("iProceso", iLinea);
            ReturnAGProm.launch(oIntent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "ConsultaLotesProm()" + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds a promotion group for cArticulo to the current order: a master line, then the "V" rows
     * and then the "O" rows from TmpAP.
     */
    private void CargaAgruProm(String cArticulo, String cDescripcion) {
        try {
            // fdNum is formatted with the default locale, so in a comma-decimal locale 12.5
            // becomes "12,500000". The replace turns that into "12.500000" so SQLite reads it as
            // one number. pcShEmisor must parse as an integer, or the exception ends the load in
            // the toast below.
            String cCadena = "SELECT fcClaveAP FROM PedidosLin " + " WHERE PedidosLin.fcPed = '" + pcShPedido + "'" + " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) + " AND PedidosLin.fcSer = '" + pcShSerie + "'" + " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt(pcShEmisor)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + " AND PedidosLin.fcTeleventa = '0' AND fdCan > 0 ORDER BY fiLinea, fiSublinea ";

            Cursor cursor = db.rawQuery(cCadena, null);
            int iLinea = 0;
            if (cursor.moveToFirst()) {
                do {
                    String cCampo = cursor.getString(0);
                    // fcClaveAP is tab-separated, with the article code before the first tab. A
                    // non-blank key without a tab makes substring throw. Because rows come in
                    // fiLinea order, the last matching key sets iLinea.
                    if (!cCampo.trim().equals("") && cCampo.substring(0, cCampo.indexOf("\t")).trim().equals(cArticulo.trim())) {
                        iLinea = StringToInteger(cCampo.split("\\\t")[4]);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // The new group takes the next number after the article's highest existing group, or 1
            // when none matched.
            iLinea++;
            //Maestra
            fxLinea(cArticulo, "T", 0, 0, "***", 0, cDescripcion,  0, 0, iLinea, 0, "", 0);
            // iProceso keeps counting across both loops, so with 3 "V" rows and 2 "O" rows they
            // get 1–3 and 4–5.
            int iProceso = 0;
            cCadena = "SELECT TmpAP.fcTmpAPTiL, TmpAP.fiTmpAPLin, TmpAP.fiTmpAPSul, TmpAP.fcTmpAPCod, TmpAP.fiTmpAPPress, TmpAP.fcTmpAPTiC, TmpAP.fdTmpAPCan, TmpAP.fiTmpAPSub FROM TmpAP WHERE TmpAP.fcTmpAPTiL = 'V'";
            Cursor cursor2 = db.rawQuery(cCadena, null);
            if (cursor2.moveToFirst()) {
                do {
                    iProceso++;
                    fxLinea(cArticulo, "V", cursor2.getInt(1), cursor2.getInt(2), cursor2.getString(3), cursor2.getInt(4), cursor2.getString(5), cursor2.getFloat(6), cursor2.getInt(7), iLinea, 0, "", iProceso);
                } while (cursor2.moveToNext());
            }
            cursor2.close();
            cCadena = "SELECT TmpAP.fcTmpAPTiL, TmpAP.fiTmpAPLin, TmpAP.fiTmpAPSul, TmpAP.fcTmpAPCod, TmpAP.fiTmpAPPress, TmpAP.fcTmpAPTiC, TmpAP.fdTmpAPCan, TmpAP.fiTmpAPSub FROM TmpAP WHERE TmpAP.fcTmpAPTiL = 'O'";
            Cursor cursor3 = db.rawQuery(cCadena, null);
            if (cursor3.moveToFirst()) {
                do {
                    iProceso++;
                    fxLinea(cArticulo, "O", cursor3.getInt(1), cursor3.getInt(2), cursor3.getString(3), cursor3.getInt(4), cursor3.getString(5), cursor3.getFloat(6), cursor3.getInt(7), iLinea, 0, "", iProceso);
                } while (cursor3.moveToNext());
            }
            cursor3.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "CargaAgruProm()" + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
