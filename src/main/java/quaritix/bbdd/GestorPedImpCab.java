/*
 * Reads and deletes order headers in PEDIMPCAB and deletes or queries their lines in PEDIMPLIN. An
 * order is addressed by the same six-part key in every method: number and series bound as
 * parameters, and year, centre, terminal and document number written into the SQL with locale
 * formatting whose decimal comma is replaced by a dot. leePedImp and TienePedImp map a whole
 * header row onto a PedImpCAB by column position, BorraPedido and BorraLineasPI each clear one of
 * the two tables, and CanMax reads the quantity of a single line. Removing an order completely
 * takes both delete calls, as neither touches the other table.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.PedImpCAB;

public class GestorPedImpCab {

    //La BBDD
    private final SQLiteDatabase bd;

    //Constructor
    public GestorPedImpCab(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Returns the header of one order, or null when no row matches. Because of SELECT *, values
     * are taken by position, so the column order of PEDIMPCAB has to line up with indexes 0 to 48
     * below.
     */
    public PedImpCAB leePedImp(String nPedido,int Ejercicio,String Serie, int Centro, int Terminal, float NumDoc) {

        String sql = "SELECT * FROM PEDIMPCAB  " +
                " WHERE " +
                "PEDIMPCAB.fcPicPed = ? " +
                "AND PEDIMPCAB.fiPicEje = " + String.format(Locale.getDefault(),"%04d",Ejercicio) + " " +
                "AND PEDIMPCAB.fcPicSerie = ? " +
                "AND PEDIMPCAB.fiPicCentro = " + String.format(Locale.getDefault(),"%d",Centro) + " " +
                "AND PEDIMPCAB.fiPicTermi = " + String.format(Locale.getDefault(),"%02d",Terminal) + " " +
                "AND PEDIMPCAB.fdPicNumero = " + String.format(Locale.getDefault(),"%f", NumDoc).replace(",",".");

        Cursor c = bd.rawQuery(sql, new String[]{String.valueOf(nPedido), String.valueOf(Serie)});
        if (c.moveToFirst()) {

            // Indexes 0 to 47 feed the first 48 constructor arguments, an empty string is passed
            // for fcPicRecepcionPDA without reading the row, and column 48 fills the last
            // argument. The leading + on some getters is unary plus and has no effect.
            PedImpCAB PEDIMPCAB = new PedImpCAB(c.getInt(0), //Id
                                                c.getString(1), //fcPicPed
                                                c.getInt(2), //fiPicEje
                                                c.getString(3), //fcPicSerie
                                                c.getInt(4), //fiPicCentro
                                                c.getInt(5), //fiPicTermi
                                                c.getFloat(6), //fdPicNumero
                                                c.getString(7), //fdPicFecha
                                                c.getString(8), //fdPicFEntre
                                                c.getString(9), //fdPicFALta
                                                c.getInt(10), //fdPicHora
                                                c.getString(11), //fcPicCliente
                                                c.getString(12), //fcPicNombre
                                                c.getString(13), //fcPicContacto
                                                c.getString(14), //fcPicRutVDES
                                                c.getString(15), //"fcPicRuta"
                                                c.getString(16), //fcPicZona
                                                c.getInt(17), //fiPicBultos
                                                c.getFloat(18), //fdPicKilos
                                                c.getInt(19), //fiPicNumUni
                                                c.getInt(20), //fiPicTipo
                                                c.getInt(21), //fiPicCodPago
                                                c.getInt(22), //fiPicNOFac
                                                c.getInt(23), //fiPicEstado
                                                c.getString(24), //fcPicText
                                                c.getInt(25), //fiPicOrdPre
                                                c.getInt(26), //fiPicOrdSer
                                                c.getString(27), //fcPicEntSer
                                                c.getFloat(28), //fdPicTara
                                                c.getInt(29), //fiPicDE
                                                c.getInt(30), //fiPicDECon
                                                c.getFloat(31), //fdPicExtras
                                                c.getString(32), //fcPicExRef
                                                c.getString(33), //fcPicExNPed
                                                c.getInt(34), //fiPicExTipoDoc
                                                c.getString(35), //fcPicExCli
                                                c.getString(36), //fcPicExDCli
                                                c.getString(37), //fcPicExCPA
                                                c.getString(38), //fcPicExSerie
                                                c.getString(39), //fcPicHANADocNum
                                                c.getString(40), //fcPicFrase
                                                c.getString(41), //fcPicFraseSubid
                                                +c.getInt(42), //fiPicModalidad
                                                 +c.getInt(43), //fiPicDeTransf
                                                 c.getString(44), //fcPicNombT
                                                 c.getString(45), //fcPicMatricula
                                                 c.getString(46), //fcPicMatriculaRC
                                                c.getInt(47), //fiEstadoMoo
                                                "", //fcPicRecepcionPDA
                                                +c.getFloat(48)//fdPicAPEnvase
            );

            // The cursor is closed in both branches before returning, once every value the
            // constructor needs has been read from it.
            c.close();
            return PEDIMPCAB;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Finds a header for a client with the given fiPicDE value. Spaces are trimmed on both sides,
     * in Java for the argument and by TRIM in SQL for the column, so " C01 " matches a stored "C01
     * ". sCliente must not be null, since trim is called on it. With several matches, which row
     * comes first is not fixed because there is no ORDER BY.
     */
    public PedImpCAB TienePedImp(String sCliente, int EsDE)  {

        String sql = "SELECT * FROM PEDIMPCAB  " +
                " WHERE " +
                " TRIM(fcPicCliente) = ? " +
                "AND fiPicDE = " + EsDE ;
        Cursor c = bd.rawQuery(sql, new String[]{sCliente.trim()});
        if (c.moveToFirst()) {

            // Same positional mapping as in leePedImp, with an empty fcPicRecepcionPDA and column
            // 48 as the last argument.
            PedImpCAB PEDIMPCAB = new PedImpCAB(c.getInt(0), //Id
                    c.getString(1), //fcPicPed
                    c.getInt(2), //fiPicEje
                    c.getString(3), //fcPicSerie
                    c.getInt(4), //fiPicCentro
                    c.getInt(5), //fiPicTermi
                    c.getFloat(6), //fdPicNumero
                    c.getString(7), //fdPicFecha
                    c.getString(8), //fdPicFEntre
                    c.getString(9), //fdPicFALta
                    c.getInt(10), //fdPicHora
                    c.getString(11), //fcPicCliente
                    c.getString(12), //fcPicNombre
                    c.getString(13), //fcPicContacto
                    c.getString(14), //fcPicRutVDES
                    c.getString(15), //"fcPicRuta"
                    c.getString(16), //fcPicZona
                    c.getInt(17), //fiPicBultos
                    c.getFloat(18), //fdPicKilos
                    c.getInt(19), //fiPicNumUni
                    c.getInt(20), //fiPicTipo
                    c.getInt(21), //fiPicCodPago
                    c.getInt(22), //fiPicNOFac
                    c.getInt(23), //fiPicEstado
                    c.getString(24), //fcPicText
                    c.getInt(25), //fiPicOrdPre
                    c.getInt(26), //fiPicOrdSer
                    c.getString(27), //fcPicEntSer
                    c.getFloat(28), //fdPicTara
                    c.getInt(29), //fiPicDE
                    c.getInt(30), //fiPicDECon
                    c.getFloat(31), //fdPicExtras
                    c.getString(32), //fcPicExRef
                    c.getString(33), //fcPicExNPed
                    c.getInt(34), //fiPicExTipoDoc
                    c.getString(35), //fcPicExCli
                    c.getString(36), //fcPicExDCli
                    c.getString(37), //fcPicExCPA
                    c.getString(38), //fcPicExSerie
                    c.getString(39), //fcPicHANADocNum
                    c.getString(40), //fcPicFrase
                    c.getString(41), //fcPicFraseSubid
                    +c.getInt(42), //fiPicModalidad
                    +c.getInt(43), //fiPicDeTransf
                    c.getString(44), //fcPicNombT
                    c.getString(45), //fcPicMatricula
                    c.getString(46), //fcPicMatriculaRC
                    c.getInt(47), //fiEstadoMoo
                    "", //fcPicRecepcionPDA
                    +c.getFloat(48)//fdPicAPEnvase
            );

            c.close();
            return PEDIMPCAB;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Deletes only the header row or rows of the order; its lines in PEDIMPLIN stay until
     * BorraLineasPI is called.
     */
    public void BorraPedido(String nPedido,int Ejercicio,String Serie, int Centro, int Terminal, float NumDoc) throws SQLException{
        String sql = "DELETE FROM PEDIMPCAB " +
                " WHERE " +
                "PEDIMPCAB.fcPicPed = ? " +
                "AND PEDIMPCAB.fiPicEje = " + String.format(Locale.getDefault(),"%04d",Ejercicio) + " " +
                "AND PEDIMPCAB.fcPicSerie = ? " +
                "AND PEDIMPCAB.fiPicCentro = " + String.format(Locale.getDefault(),"%d",Centro) + " " +
                "AND PEDIMPCAB.fiPicTermi = " + String.format(Locale.getDefault(),"%02d",Terminal) + " " +
                "AND PEDIMPCAB.fdPicNumero = " + String.format(Locale.getDefault(),"%f", NumDoc).replace(",",".");
        bd.execSQL(sql, new Object[]{String.valueOf(nPedido), String.valueOf(Serie)});
    }

    /**
     * Deletes every line of the order in PEDIMPLIN, whose key columns use the fcPil/fiPil/fdPil
     * names instead of the header's fcPic/fiPic/fdPic ones.
     */
    public void BorraLineasPI(String nPedido,int Ejercicio,String Serie, int Centro, int Terminal, float NumDoc) throws SQLException{

        String sql = "DELETE FROM PEDIMPLIN  " +
                " WHERE " +
                "PEDIMPLIN.fcPilPed = ? " +
                "AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(),"%04d",Ejercicio) + " " +
                "AND PEDIMPLIN.fcPilSer = ? " +
                "AND PEDIMPLIN.fiPilCen = " + String.format(Locale.getDefault(),"%d",Centro) + " " +
                "AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(),"%02d",Terminal) + " " +
                "AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(),"%f", NumDoc).replace(",",".");
        bd.execSQL(sql, new Object[]{String.valueOf(nPedido), String.valueOf(Serie)});
    }

    /**
     * Returns fdPilCan of the order line whose fiPilLinea equals Articulo and fiPilSubLinea equals
     * Talla. If no such line exists it returns 0, so a missing line and a stored quantity of 0
     * look the same to the caller. If several lines match, the first row returned is used.
     */
    public float CanMax(String nPedido, int Ejercicio, String Serie, int Centro, int Terminal, float NumDoc,int Articulo, int Talla ) throws SQLException{

        String sql = "SELECT fdPilCan FROM PEDIMPLIN  " +
                " WHERE " +
                "PEDIMPLIN.fcPilPed = ? " +
                "AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(),"%04d",Ejercicio) + " " +
                "AND PEDIMPLIN.fcPilSer = ? " +
                "AND PEDIMPLIN.fiPilCen = " + String.format(Locale.getDefault(),"%d",Centro) + " " +
                "AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(),"%02d",Terminal) + " " +
                "AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(),"%f", NumDoc).replace(",",".") + " " +
                "AND PEDIMPLIN.fiPilLinea = " + String.format(Locale.getDefault(),"%d", Articulo) + " " +
                "AND PEDIMPLIN.fiPilSubLinea = " + String.format(Locale.getDefault(),"%d", Talla);

        Cursor c = bd.rawQuery(sql, new String[]{String.valueOf(nPedido), String.valueOf(Serie)});
        float Resul=0;
        if (c.moveToFirst()) {
            Resul=c.getFloat(0);
        }
        c.close();
        return Resul;
    }

}
