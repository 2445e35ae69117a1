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
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener,
        DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse{
    private SQLiteDatabase db;
    private boolean plSWFR;
    private Cliente oCliente;
    private PedidosCab oPedidosCab;
    private String pcCli;
    private int piDE, piDeciCan;

    ActivityResultLauncher<Intent> ReturnLoteProm;
    /**
     * Rebuilds TmpLotProm with one row per promotion lot that applies to the current order date
     * and customer, and returns true only if at least one row was inserted.
     */
    private boolean pRellenaLotesProm() {
        float ldAcumCli=0;
        int liNumLotProm, liExc;
        String lcDesLote, lcSql,lcSqlDes,lcFecD,lcFecH,lcFecha="",lcFeGrab;
        String lcfeFecExt,lcfeCanExt;
        int liTipCli=0,liZon=0,liCanal=0,liEstab=0,liRepa=0,liMov=0,liFid=0,
                liAgencia=0,liAge=0;
        String lcTipologia="";
        Cursor dtLotes, dtCab, dtExc2;
        boolean hayLotes=false;
        try {
            // si la fecha no tiene el formato esperado se usa tal cual
            lcFecha = oPedidosCab.getFecha();
            // Converts "dd/mm/yyyy" into "yyyymmdd" (characters 6-10, then 3-5, then 0-2) so that
            // plain string comparison against ffLPFeIni and ffLPFeFin orders dates correctly.
            lcFecha = lcFecha.substring(6,10) +
                    lcFecha.substring(3,5) +
                    lcFecha.substring(0,2);

            // With plSWFR set, these filters keep their 0 and "" defaults, and only generic
            // condition rows are read further down.
            if (!plSWFR) {
                liTipCli = oCliente.getTipoCli();
                liZon = oCliente.getZona();
                liCanal = oPedidosCab.getCanal();
                liEstab = oPedidosCab.getEstab();
                liFid = oCliente.getFideliza();
                lcTipologia = oCliente.getTipologia();
                liAge = oPedidosCab.getAge();
                liAgencia = oPedidosCab.getAgencia();
                liRepa = oPedidosCab.getRutRepa();
                liMov = oPedidosCab.getRutMov();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "pRellenaLotesProm()  "+e.getMessage(), Toast.LENGTH_LONG).show();
        }

        try {
            // Rellena la tabla de lotes de promoción
            db.execSQL("DELETE FROM TmpLotProm");
            // fcLPFec '0' means no date window, and '1' means both ends of the window are
            // inclusive. A fdLPCanMax of 0 means no limit; otherwise the lot stays listed while
            // the applied amount does not exceed the maximum.
            lcSql="SELECT * FROM LotesProm WHERE (LotesProm.fcLPFec = '0' OR ( LotesProm.fcLPFec = '1' AND " +
                    "LotesProm.ffLPFeIni <= '" + lcFecha + "' AND LotesProm.ffLPFeFin >= '" + lcFecha + "'))" +
                    " AND (LotesProm.fdLPCanMax = 0 OR LotesProm.fdLPCanMax >= LotesProm.fdLPApli)";

            // compruebo si existe en la tabla lotes promocion algun lote aplicable al cliente+DE en curso
            dtLotes = db.rawQuery(lcSql,null);
            if (dtLotes.moveToFirst()){
                // recorre registros de lost lotes
                do {
                    // Reads columns by position from SELECT *, so this depends on the column order
                    // of LotesProm.
                    liNumLotProm=dtLotes.getInt(0);
                    lcDesLote=dtLotes.getString(1);
                    lcfeFecExt=dtLotes.getString(2);
                    lcFecD=dtLotes.getString(3);
                    lcFecH=dtLotes.getString(4);
                    lcfeCanExt=dtLotes.getString(7);
                    lcFeGrab=dtLotes.getString(8);

                    // recupero las condiciones del lote aplicables al cliente
                    if (!plSWFR) {
                        // A client of ten blanks matches any customer, DE 1000 matches any DE of
                        // this customer, and DE is otherwise written with three digits (7 becomes
                        // "007"). In every other filter, 0 or a blank typology matches any value.
                        lcSql="SELECT * FROM LotesPromC WHERE LotesPromC.fiLPCNum = " + String.format(Locale.getDefault(),"%d",liNumLotProm) +
                                " AND ( LotesPromC.fcLPCCli = '          ' OR ( LotesPromC.fcLPCCli = '"+pcCli+"' AND LotesPromC.fiLPCDE = 1000 ) OR ( LotesPromC.fcLPCCli = '"+pcCli+"' AND LotesPromC.fiLPCDE = "+String.format(Locale.getDefault(),"%03d",piDE)+")) " +
                                " AND ( LotesPromC.fiLPCTip = 0 OR LotesPromC.fiLPCTip = "+ String.format(Locale.getDefault(), "%d", liTipCli)+") " +
                                " AND ( LotesPromC.fiLPCZon = 0 OR LotesPromC.fiLPCZon = "+ String.format(Locale.getDefault(), "%d", liZon)+") " +
                                " AND ( LotesPromC.fiLPCCan = 0 OR LotesPromC.fiLPCCan = "+ String.format(Locale.getDefault(), "%d", liCanal)+") " +
                                " AND ( LotesPromC.fiLPCEst = 0 OR LotesPromC.fiLPCEst = "+ String.format(Locale.getDefault(), "%d", liEstab)+") " +
                                " AND ( LotesPromC.fiLPCRepa = 0 OR LotesPromC.fiLPCRepa = "+ String.format(Locale.getDefault(), "%d", liRepa)+") " +
                                " AND ( LotesPromC.fiLPCMov = 0 OR LotesPromC.fiLPCMov = "+ String.format(Locale.getDefault(), "%d", liMov)+") " +
                                " AND ( LotesPromC.fiLPCFid = 0 OR LotesPromC.fiLPCFid = "+ String.format(Locale.getDefault(), "%d", liFid)+") " +
                                " AND ( LotesPromC.fcLPCTipologia = '   ' OR TRIM(LotesPromC.fcLPCTipologia) = '" +lcTipologia+"') " +
                                " AND ( LotesPromC.fiLPCAge = 0 OR LotesPromC.fiLPCAge = "+ String.format(Locale.getDefault(), "%d", liAge)+") " +
                                " AND ( LotesPromC.fiLPCAgencia = 0 OR LotesPromC.fiLPCAgencia = "+ String.format(Locale.getDefault(), "%d", liAgencia)+") ";

                    } else {
                        // Only conditions not tied to a particular customer are used here.
                        lcSql="SELECT * FROM LotesPromC WHERE LotesPromC.fiLPCNum = "+ String.format(Locale.getDefault(), "%d", liNumLotProm) +" AND LotesPromC.fcLPCCli = '          '";
                    }

                    dtCab = db.rawQuery(lcSql,null);
                    if (dtCab.moveToFirst()){
                        do {
                            // compruebo que el lote de promoción no tenga un cliente/línea de cliente excluido
                            lcSql="SELECT fiLPXNum FROM LotesPromCliExc WHERE LotesPromCliExc.fiLPXNum = "+
                                    String.format(Locale.getDefault(),"%d",dtCab.getInt(0)) +
                                    " AND LotesPromCliExc.fcLPXCli = '"+dtCab.getString(1)+"'" +
                                    " AND LotesPromCliExc.fiLPXDE = "+String.format(Locale.getDefault(),"%03d",dtCab.getInt(2)) +
                                    " AND LotesPromCliExc.fiLPXTip = " +String.format(Locale.getDefault(),"%d",dtCab.getInt(3)) +
                                    " AND LotesPromCliExc.fiLPXZon = " +String.format(Locale.getDefault(),"%d",dtCab.getInt(4)) +
                                    " AND LotesPromCliExc.fiLPXCan = " +String.format(Locale.getDefault(),"%d",dtCab.getInt(5)) +
                                    " AND LotesPromCliExc.fiLPXEst = " +String.format(Locale.getDefault(),"%d",dtCab.getInt(6)) +
                                    " AND LotesPromCliExc.fiLPXRepa = " +String.format(Locale.getDefault(),"%d",dtCab.getInt(7)) +
                                    " AND LotesPromCliExc.fiLPXMov = " +String.format(Locale.getDefault(),"%d",dtCab.getInt(8)) +
                                    " AND LotesPromCliExc.fiLPXFid = " +String.format(Locale.getDefault(),"%d",dtCab.getInt(9)) +
                                    " AND LotesPromCliExc.fcLPXTipologia = '"+dtCab.getString(10)+"'" +
                                    " AND LotesPromCliExc.fiLPXAge = "+ String.format(Locale.getDefault(),"%d",dtCab.getInt(11))+
                                    " AND LotesPromCliExc.fiLPXAgencia = " +String.format(Locale.getDefault(),"%d",dtCab.getInt(12)) +
                                    " AND LotesPromCliExc.fcLPXCliex = '"+pcCli+"'" +
                                    " AND LotesPromCliExc.fiLPXDEex = " +String.format(Locale.getDefault(),"%03d",piDE);
                            dtExc2=db.rawQuery(lcSql,null);
                            liExc=0;
                            if (dtExc2.moveToFirst())
                                liExc=dtExc2.getInt(0);
                            dtExc2.close();

                            if (liExc==0) {
                                // Si no está excluido
                                // Si todo es correcto relleno la tabla de trabajo TmpLotProm
                                // recupero lo aplicado para el cliente+DE
                                ldAcumCli=0;
                                // The amount already applied for this customer and DE is only
                                // looked up outside plSWFR mode; otherwise it stays 0.
                                if (!plSWFR) {
                                    lcSql = "SELECT fdLPPAplicado FROM LotesCliAp WHERE " +
                                            "LotesCliAp.fiLPPNum = " + String.format(Locale.getDefault(), "%d", liNumLotProm) +
                                            " AND LotesCliAp.fcLPPCli = '" + oCliente.getCodigo() + "'" +
                                            " AND LotesCliAp.fiLPPDE = " + String.format(Locale.getDefault(), "%03d", oCliente.getDE());
                                    dtExc2 = db.rawQuery(lcSql, null);
                                    if (dtExc2.moveToFirst())
                                        ldAcumCli = dtExc2.getFloat(0);
                                    dtExc2.close();
                                }

                                // Si no existe registro en TmpLotProm lo creo
                                int liExTemp=0;
                                // Several condition rows can match the same lot. This count keeps
                                // one TmpLotProm row per lot, and the first matching condition
                                // that is not excluded wins.
                                lcSql="SELECT COUNT (fiTmpLPNum) FROM TmpLotProm WHERE TmpLotProm.fiTmpLPNum = "+String.format(Locale.getDefault(),"%d",liNumLotProm);
                                dtExc2=db.rawQuery(lcSql,null);
                                dtExc2.moveToFirst();
                                liExTemp=dtExc2.getInt(0);
                                dtExc2.close();
                                if (liExTemp == 0) {
                                    // LotesProm columns 5, 9 and 6 go into fdTmpLPCan, fdTmpLPCap
                                    // and fdTmpLPCliCan, all written with piDeciCan decimals.
                                    lcSqlDes = "INSERT INTO TmpLotProm(" +
                                            "fiTmpLPNum, fcTmpLPDes, fcTmpLPFea, ffTmpLPFeIni, ffTmpLPFeFin, fdTmpLPCan, fdTmpLPCap, " +
                                            "fdTmpLPCliCan, fdTmpLPCliCap, fcTmpLPExt, fcTmpLPCan) VALUES (" +
                                            String.format(Locale.getDefault(), "%d", liNumLotProm) + "," +
                                            "'" + lcDesLote + "'," +
                                            "'" + lcfeFecExt + "'," +
                                            "'" + lcFecD + "'," +
                                            "'" + lcFecH + "'," +
                                            MdShared.FloatToString(dtLotes.getFloat(5), piDeciCan) + "," +
                                            MdShared.FloatToString(dtLotes.getFloat(9), piDeciCan) + "," +
                                            MdShared.FloatToString(dtLotes.getFloat(6), piDeciCan) + "," +
                                            MdShared.FloatToString(ldAcumCli, piDeciCan) + "," +
                                            "'" + lcFeGrab + "'," +
                                            "'" + lcfeCanExt + "')";
                                    db.execSQL(lcSqlDes);
                                    hayLotes=true;
                                }
                            }

                        } while(dtCab.moveToNext());
                    }
                    dtCab.close();

                } while(dtLotes.moveToNext());
            }
            dtLotes.close();
            return hayLotes;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "pRellenaLotesProm()  "+e.getMessage(), Toast.LENGTH_LONG).show();
            // Any database error shows a message and reports no lots, even if some rows were
            // already inserted.
            return false;
        }
    }

    /**
     * Opens FrmLotProm for the current document, and the result arrives through ReturnLoteProm.
     * That launcher must already be registered when this runs, or launch fails and only the
     * message is shown.
     */
    private void consultaLotesProm(int liProceso, int liLotProm) {
        try {
            Intent oActivity;
            oActivity=new Intent(getActivity(),FrmLotProm.class);
            oActivity.putExtra("TipoDoc",oPedidosCab.getTipoDoc());
            oActivity.putExtra("Cliente",oPedidosCab.getCliente());
            oActivity.putExtra("DE",oPedidosCab.getDE());
            oActivity.putExtra("Docdoc",oPedidosCab.getDocDoc());
            oActivity.putExtra("iLotProm",liLotProm);
            oActivity.putExtra("iProceso",liProceso);
            ReturnLoteProm.launch(oActivity);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "ConsultaLotesProm() "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
