package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;

public class FrmImpri extends Activity implements ReceiveListener {

    private SQLiteDatabase db;
    private static String pcSerie, pcEmisor, pcPedido;
    private static int piEjer, piCentro;
    private static float pdNumero;

    private void CargaOrdenImp(){
        try{
            // Asigno a cada línea del pedido su orden de impresión tomada de TmpImTrz
            String cSql;
            String cProducto;
            int iPresentacion;
            int iOrden;
            float dCantidad;
            cSql = "SELECT fiLinea, fiSubLinea, fcArticulo, fiPress, fdCan FROM PedidosLin WHERE "
                    + "PedidosLin.fcPed = ? AND "
                    + "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piEjer) + " AND "
                    + "PedidosLin.fcSer = ? AND "
                    + "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piCentro) + " AND "
                    + "PedidosLin.fiTer = " + StringToInteger(pcEmisor) + " AND "
                    + "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") + " ORDER BY fiLinea, fiSubLinea ";
            Cursor cLineas = db.rawQuery (cSql, new String[]{pcPedido, pcSerie});
            if (cLineas.moveToFirst()) {
                do {
                    cProducto = cLineas.getString(2);
                    iPresentacion = cLineas.getInt(3);
                    cSql = "SELECT fiImtOrden FROM TmpImTrz WHERE " +
                            "TmpImTrz.fcImTPedido = ? AND " +
                            "TmpImTrz.fiImTEje = " + String.format(Locale.getDefault(), "%04d", piEjer) + " AND " +
                            "TmpImTrz.fcImTSerie = ? AND " +
                            "TmpImTrz.fiImTCentro = " + String.format(Locale.getDefault(), "%d", piCentro) + " AND " +
                            "TmpImTrz.fiImTTermi = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcEmisor)) + " AND " +
                            "TmpImTrz.fdImTNumero = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") + " AND " +
                            "TmpImTrz.fcImTCodigo = ? AND " +
                            "TmpImTrz.fiImtPres = " + String.format(Locale.getDefault(), "%02d", iPresentacion) + "";
                    Cursor cOrden = db.rawQuery (cSql, new String[]{pcPedido, pcSerie, cProducto});
                    iOrden = 0;
                    if (cOrden.moveToFirst()) {
                        do {
                            // If several rows match, the last one read wins.
                            iOrden = cOrden.getInt(0);
                            // Si existe, leo el campo de orden de impresión
                        } while(cOrden.moveToNext());
                    }
                    cOrden.close();
                    dCantidad = cLineas.getFloat(4);
                    // Las líneas con cantidad negativa llevan orden de impresión cero
                    if (dCantidad < 0) {
                        iOrden = 0;
                    }
                    // Actualizo la orden de impresión de cada registro del pedido
                    cSql  = "UPDATE PedidosLin SET fiOrdenImp = " + String.format(Locale.getDefault(), "%d", iOrden) + " WHERE ";
                    cSql += "PedidosLin.fcPed = ? AND ";
                    cSql += "PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piEjer) + " AND ";
                    cSql += "PedidosLin.fcSer = ? AND ";
                    cSql += "PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piCentro) + " AND ";
                    cSql += "PedidosLin.fiTer = " + StringToInteger(pcEmisor) + " AND ";
                    cSql += "PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".") + " AND ";
                    cSql += "PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", cLineas.getInt(0)) + " AND ";
                    cSql += "PedidosLin.fiSubLinea = " + String.format(Locale.getDefault(), "%d", cLineas.getInt(1)) + "";
                    // Each UPDATE is applied on its own, so an exception partway through leaves
                    // the earlier lines already updated.
                    db.execSQL(cSql, new Object[]{pcPedido, pcSerie});
                } while(cLineas.moveToNext());
            }
            // Cerrar Cursor
            cLineas.close();
        } catch (Exception e) {
            // Any failure only shows a toast, and the remaining lines keep their old fiOrdenImp.
            Toast.makeText(this, "ImpTRZ " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
