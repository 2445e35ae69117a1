/*
 * Keeps the traceability rows in the SQLite table PedLinTRZ, and a few rows in TMPIMTRZ, for a
 * document identified by order code, exercise, series, centre, terminal and number, and by line
 * and sub-line where a method needs them. Each method builds its SQL by joining formatted numeric
 * keys into the text and binding only the order code and series as parameters, then runs it on the
 * handle passed to the constructor. Rows can be saved with a blank order code; GrabaLineasOK and
 * GrabaLineasOKImp later write the real order code and number onto them. LoteBloqueado and
 * LineaTRZCompleta read the saved rows to check lots against the Bloqueo table and to compare
 * entered quantities with expected ones.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.MdShared;
import quaritix.beans.TmpByRef;

public class GestorPedLinTRZ {
    /**
     * Database handle supplied by the caller; this class never opens or closes it, so it must stay
     * open while any method runs.
     */
    private SQLiteDatabase bd;
    public GestorPedLinTRZ(SQLiteDatabase db) { bd= db; }
    /**
     * Returns one more than the largest fiTRZ_Ind in the table, e.g. 41 becomes 42; on an empty
     * table MAX yields NULL, getInt reads it as 0 and the result is 1.
     */
    public int siguienteID()throws SQLException{
        Cursor c = bd.rawQuery("SELECT MAX(fiTRZ_Ind)   FROM  PedLinTRZ ", null);
        int indice=0 ;
        boolean correcto= c.moveToFirst();
        if(correcto) {
            indice = c.getInt(0) ;
            c.close();
        }
        indice+=1 ;
        return(indice) ;
    }
    /**
     * Walks the document's rows in ascending fiTRZNum order and keeps the last value read, so the
     * result is the highest number plus one, e.g. 1, 2, 5 gives 6; with no rows it is 1.
     */
    public int    LineaNEXT(String rPd, int rEj, String rSe, int rCe, int rTe, float rNu) throws SQLException{
        int num_linea=0 ;
        int ult_linea=0 ;
        String rs="" ;
        rs = "SELECT fiTRZNum FROM PedLinTRZ" ;
        rs+= " WHERE PedLinTRZ.fcTRZPedido = ?" ;
        // Zero padding such as 7 becoming "0007" still reads as the same numeric literal in SQL,
        // so the key matches an unpadded integer column.
        rs+= " AND PedLinTRZ.fiTRZEje = "+String.format(Locale.getDefault(),"%04d",rEj)+"" ;
        rs+= " AND PedLinTRZ.fcTRZSerie = ?" ;
        rs+= " AND PedLinTRZ.fiTRZCentro = "+String.format(Locale.getDefault(),"%d",rCe)+"" ;
        rs+= " AND PedLinTRZ.fiTRZTermi = "+String.format(Locale.getDefault(),"%02d",rTe)+"" ;
        // %f follows the device locale and may print a decimal comma; the replace turns, for
        // example, "15,000000" into "15.000000" so SQL sees one number and not two list items.
        rs+= " AND PedLinTRZ.fdTRZNumero = "+String.format(Locale.getDefault(),"%f",rNu).replace(",",".")+"" ;
        rs+= " ORDER BY fiTRZNum " ;
        // Only the order code and series go in as bound parameters, in the order of their two
        // placeholders; every other key is already inside the text.
        Cursor c = bd.rawQuery(rs, new String[]{String.valueOf(rPd), String.valueOf(rSe)});
        if (c.moveToFirst()) {
            do{
                ult_linea=c.getInt(0) ;
            }while(c.moveToNext());
        }
        c.close();
        num_linea=ult_linea + 1 ;
        return(num_linea) ;
    }
    /**
     * Deletes every traceability row of one line and sub-line of the document, whatever their
     * fiTRZNum, so all lots recorded for that sub-line go at once.
     */
    public void    AnulaLinea(String rPd, int rEj, String rSe, int rCe, int rTe, float rNu, int rLi, int rSu) throws SQLException{
        String rs="" ;
        rs = "DELETE FROM PedLinTRZ" ;
        rs+= " WHERE PedLinTRZ.fcTRZPedido = ?" ;
        rs+= " AND PedLinTRZ.fiTRZEje = "+String.format(Locale.getDefault(),"%04d",rEj)+"" ;
        rs+= " AND PedLinTRZ.fcTRZSerie = ?" ;
        rs+= " AND PedLinTRZ.fiTRZCentro = "+String.format(Locale.getDefault(),"%d",rCe)+"" ;
        rs+= " AND PedLinTRZ.fiTRZTermi = "+String.format(Locale.getDefault(),"%02d",rTe)+"" ;
        rs+= " AND PedLinTRZ.fdTRZNumero = "+String.format(Locale.getDefault(),"%f",rNu).replace(",",".")+"" ;
        rs+= " AND PedLinTRZ.fiTRZLin = "+String.format(Locale.getDefault(),"%03d",rLi)+"" ;
        rs+= " AND PedLinTRZ.fiTRZSub = "+String.format(Locale.getDefault(),"%03d",rSu)+"" ;
        bd.execSQL(rs, new Object[]{String.valueOf(rPd), String.valueOf(rSe)}) ;
    }
    /**
     * Deletes every traceability row of the document across all lines and sub-lines, using the
     * same keys as LineaNEXT without the line filter.
     */
    public void    BorraLineas(String rPd, int rEj, String rSe, int rCe, int rTe, float rNu) throws SQLException{
        String rs="" ;
        rs = "DELETE FROM PedLinTRZ" ;
        rs+= " WHERE PedLinTRZ.fcTRZPedido = ?" ;
        rs+= " AND PedLinTRZ.fiTRZEje = "+String.format(Locale.getDefault(),"%04d",rEj)+"" ;
        rs+= " AND PedLinTRZ.fcTRZSerie = ?" ;
        rs+= " AND PedLinTRZ.fiTRZCentro = "+String.format(Locale.getDefault(),"%d",rCe)+"" ;
        rs+= " AND PedLinTRZ.fiTRZTermi = "+String.format(Locale.getDefault(),"%02d",rTe)+"" ;
        rs+= " AND PedLinTRZ.fdTRZNumero = "+String.format(Locale.getDefault(),"%f",rNu).replace(",",".")+"" ;
        bd.execSQL(rs, new Object[]{String.valueOf(rPd), String.valueOf(rSe)}) ;
    }
    /**
     * Applies the same document keys to TMPIMTRZ, whose columns use the fcImT/fiImT/fdImT prefixes
     * in place of the TRZ ones.
     */
    public void    BorraIMPLineas(String rPd, int rEj, String rSe, int rCe, int rTe, float rNu) throws SQLException{
        String rs="" ;
        rs = "DELETE FROM TMPIMTRZ" ;
        rs+= " WHERE TMPIMTRZ.fcImTPedido = ?" ;
        rs+= " AND TMPIMTRZ.fiImTEje = "+String.format(Locale.getDefault(),"%04d",rEj)+"" ;
        rs+= " AND TMPIMTRZ.fcImTSerie = ?" ;
        rs+= " AND TMPIMTRZ.fiImTCentro = "+String.format(Locale.getDefault(),"%d",rCe)+"" ;
        rs+= " AND TMPIMTRZ.fiImTTermi = "+String.format(Locale.getDefault(),"%02d",rTe)+"" ;
        rs+= " AND TMPIMTRZ.fdImTNumero = "+String.format(Locale.getDefault(),"%f",rNu).replace(",",".")+"" ;
        bd.execSQL(rs, new Object[]{String.valueOf(rPd), String.valueOf(rSe)}) ;
    }
    /**
     * The value of rLi selects between two delete modes; neither reports how many rows were
     * removed.
     */
    public void    BorraSubLineas(String rPd, int rEj, String rSe, int rCe, int rTe, float rNu, int rLi) throws SQLException{
        String rs="" ;
        // 99999: remove the traceability of every sub-line of the order without an LP key
        if (rLi == 99999) {
            String rLin=""; int rSub=0 ;
            rs = "SELECT fiLinea, fiSubLinea FROM PedidosLin" ;
            rs+= " WHERE PedidosLin.fcPed = ?" ;
            rs+= " AND PedidosLin.fiEje = "+String.format(Locale.getDefault(),"%04d",rEj)+"" ;
            rs+= " AND PedidosLin.fcSer = ?" ;

            rs+= " AND PedidosLin.fiCen = "+String.format(Locale.getDefault(),"%d",rCe)+"" ;
            rs+= " AND PedidosLin.fiTer = "+String.format(Locale.getDefault(),"%02d",rTe)+"" ;
            rs+= " AND PedidosLin.fdNum = "+String.format(Locale.getDefault(),"%f",rNu).replace(",",".")+"" ;
            rs+= " AND PedidosLin.fiSubLinea <> 0" ;
            rs+= " AND TRIM(PedidosLin.fcClaveLP) = ''" ;
            // Selects order lines from PedidosLin that are sub-lines (fiSubLinea not 0) and whose
            // fcClaveLP trims to empty; each one found drives its own delete below.
            Cursor c = bd.rawQuery(rs, new String[]{String.valueOf(rPd), String.valueOf(rSe)});
            if (c.moveToFirst()) {
                do{
                    // The line number is read as text and parsed back to an int for the %03d
                    // filter, so it goes back into the key unchanged.
                    rLin = String.valueOf(c.getInt(0)) ;
                    rSub = c.getInt(1) ;
                    rs = "DELETE FROM PedLinTRZ" ;
                    rs+= " WHERE PedLinTRZ.fcTRZPedido = ?" ;
                    rs+= " AND PedLinTRZ.fiTRZEje = "+String.format(Locale.getDefault(),"%04d",rEj)+"" ;
                    rs+= " AND PedLinTRZ.fcTRZSerie = ?" ;
                    rs+= " AND PedLinTRZ.fiTRZCentro = "+String.format(Locale.getDefault(),"%d",rCe)+"" ;
                    rs+= " AND PedLinTRZ.fiTRZTermi = "+String.format(Locale.getDefault(),"%02d",rTe)+"" ;
                    rs+= " AND PedLinTRZ.fdTRZNumero = "+String.format(Locale.getDefault(),"%f",rNu).replace(",",".")+"" ;
                    rs+= " AND PedLinTRZ.fiTRZLin = "+String.format(Locale.getDefault(),"%03d",Integer.parseInt(rLin))+"" ;
                    rs+= " AND PedLinTRZ.fiTRZSub = "+String.format(Locale.getDefault(),"%03d",rSub)+"" ;
                    // Each delete runs while the PedidosLin cursor is still open; it touches only
                    // PedLinTRZ, so the rows being walked are not affected.
                    bd.execSQL(rs, new Object[]{String.valueOf(rPd), String.valueOf(rSe)}) ;
                }while(c.moveToNext());
            }
            c.close();
        } else {
            rs = "DELETE FROM PedLinTRZ" ;
            rs+= " WHERE PedLinTRZ.fcTRZPedido = ?" ;
            rs+= " AND PedLinTRZ.fiTRZEje = "+String.format(Locale.getDefault(),"%04d",rEj)+"" ;
            rs+= " AND PedLinTRZ.fcTRZSerie = ?" ;
            rs+= " AND PedLinTRZ.fiTRZCentro = "+String.format(Locale.getDefault(),"%d",rCe)+"" ;
            rs+= " AND PedLinTRZ.fiTRZTermi = "+String.format(Locale.getDefault(),"%02d",rTe)+"" ;
            rs+= " AND PedLinTRZ.fdTRZNumero = "+String.format(Locale.getDefault(),"%f",rNu).replace(",",".")+"" ;
            rs+= " AND PedLinTRZ.fiTRZLin = "+String.format(Locale.getDefault(),"%03d",0)+"" ;
            rs+= " AND PedLinTRZ.fiTRZSub <> '  0'" ;
            bd.execSQL(rs, new Object[]{String.valueOf(rPd), String.valueOf(rSe)}) ;
        }
    }
    /**
     * Looks for rows with a blank order code for the given exercise, series, centre and terminal,
     * with no filter on number, and writes rPd1 and rNu1 onto those that carry data.
     */
    public void    GrabaLineasOK(String rPd1, int rEj1, String rSe1, int rCe1, int rTe1, float rNu1) throws SQLException{
        int rNum=0 ; float rCan=0 ; String rLote="" ; int rLi=0 ; int rSub=0 ;
        String rs = MdShared.Repite(" ",40)  ;
        rs = "SELECT fiTRZNum, fdTRZCan, fcTRZLote, fiTRZLin, fiTRZSub FROM PedLinTRZ" ;
        rs+= " WHERE TRIM(PedLinTRZ.fcTRZPedido) = ''" ;
        rs+= " AND PedLinTRZ.fiTRZEje = "+String.format(Locale.getDefault(),"%04d",rEj1)+"" ;
        rs+= " AND PedLinTRZ.fcTRZSerie = ?";
        rs+= " AND PedLinTRZ.fiTRZCentro = "+String.format(Locale.getDefault(),"%d",rCe1)+"" ;
        rs+= " AND PedLinTRZ.fiTRZTermi = "+String.format(Locale.getDefault(),"%02d",rTe1)+"" ;
        Cursor c = bd.rawQuery(rs, new String[]{String.valueOf(rSe1)});
        if (c.moveToFirst()) {
            do{
                rNum=c.getInt(0) ;
                rCan=c.getFloat(1) ;
                rLote=c.getString(2) ;
                rLi=c.getInt(3) ;
                rSub=c.getInt(4) ;
                // A row with number 0, quantity 0 and a blank lot is left with its blank order
                // code and is not written.
                if (rNum!=0 || rCan!=0 || !rLote.trim().equals("")){
                    rs = "UPDATE PedLinTRZ SET fcTRZPedido = ?,  fdTRZNumero = "+String.format(Locale.getDefault(),"%f",rNu1).replace(",",".")+"" ;
                    // The update matches a blank order with the same exercise, series, centre,
                    // terminal, line, sub-line and number. Once
                    // stamped, a row no longer has a blank order and is not matched again.
                    rs+= " WHERE TRIM(fcTRZPedido) = '' AND fiTRZLin  = "+String.format(Locale.getDefault(),"%d",rLi)+"" ;
                    rs+= " AND fiTRZSub = "+String.format(Locale.getDefault(),"%d",rSub)+"" ;
                    rs+= " AND fiTRZEje = "+String.format(Locale.getDefault(),"%04d",rEj1)+"" ;
                    rs+= " AND fcTRZSerie = ?" ;
                    rs+= " AND fiTRZCentro = "+String.format(Locale.getDefault(),"%d",rCe1)+"" ;
                    rs+= " AND fiTRZTermi = "+String.format(Locale.getDefault(),"%02d",rTe1)+"" ;
                    // fiTRZNum singles out the row just read among the rows of the same line and
                    // sub-line, so each update touches only that row.
                    rs+= " AND fiTRZNum = "+String.format(Locale.getDefault(),"%d",rNum)+"" ;
                    bd.execSQL(rs, new Object[]{String.valueOf(rPd1), String.valueOf(rSe1)}) ;
                }
            }while(c.moveToNext());
        }
        c.close();
    }
    /**
     * Writes the order code and number onto every TMPIMTRZ row whose order code trims to empty;
     * the filter uses no other key.
     */
    public void    GrabaLineasOKImp(String rPd1, int rEj1, String rSe1, int rCe1, int rTe1, float rNu1) throws SQLException{
        String rs ;
        rs = "UPDATE TMPIMTRZ SET fcImTPedido = ?,  fdImTNumero = "+String.format(Locale.getDefault(),"%f",rNu1).replace(",",".")+"" ;
        rs+= " WHERE TRIM(fcImTPedido) = ''" ;
        bd.execSQL(rs, new Object[]{String.valueOf(rPd1)}) ;
    }
    /**
     * For each traceability row of the given line and sub-line that has a lot, checks Bloqueo for
     * the article, presentation and lot (passed through MdShared.LPAD with 20); returns a lot
     * found there, or "" when none is.
     */
    public String  LoteBloqueado(String rPd, int rEj, String rSe, int rCe, int rTe, float rNu,
                                 int rLi, int rSu, String rArt, int rPre){
        String rs ;
        String rLote="" ;
        rs = "SELECT fcTRZLote FROM PedLinTRZ " ;
        rs+= " WHERE PedLinTRZ.fcTRZPedido = ?" ;
        rs+= " AND PedLinTRZ.fiTRZEje = "+String.format(Locale.getDefault(),"%04d",rEj)+"" ;
        rs+= " AND PedLinTRZ.fcTRZSerie = ?" ;
        rs+= " AND PedLinTRZ.fiTRZCentro = "+String.format(Locale.getDefault(),"%d",rCe)+"" ;
        rs+= " AND PedLinTRZ.fiTRZTermi = "+String.format(Locale.getDefault(),"%02d",rTe)+"" ;
        rs+= " AND PedLinTRZ.fdTRZNumero = "+String.format(Locale.getDefault(),"%f",rNu).replace(",",".")+"" ;
        rs+= " AND PedLinTRZ.fiTRZLin  = "+String.format(Locale.getDefault(),"%d",rLi)+"" ;
        rs+= " AND PedLinTRZ.fiTRZSub = "+String.format(Locale.getDefault(),"%d",rSu)+"" ;
        Cursor c = bd.rawQuery(rs, new String[]{String.valueOf(rPd), String.valueOf(rSe)});
        int reg=0 ; String rLoteAux="" ;
        if (c.moveToFirst()) {
            do {
                rLoteAux = c.getString(0);
                if (!rLoteAux.trim().equals("")){
                    rs ="SELECT * FROM Bloqueo WHERE fcBloArt = ?";
                    // The presentation is joined as a plain int through string concatenation, with
                    // no locale formatting.
                    rs+=" AND fiBloPres = "+rPre+"" ;
                    rs+=" AND fcBloLote = ?" ;
                    Cursor c1 = bd.rawQuery(rs, new String[]{String.valueOf(rArt), String.valueOf(MdShared.LPAD(rLoteAux , 20))});
                    // reg is at least 1 whenever moveToFirst succeeds, so any matching Bloqueo row
                    // is enough to mark the lot.
                    if (c1.moveToFirst()) {
                        reg=0 ;
                        do{
                            reg+=1 ;
                        }while(c1.moveToNext());
                        // Later rows overwrite rLote, so when several lots of the line match, the
                        // one read last is returned.
                        if (reg!=0){ rLote=rLoteAux; }
                    }
                    c1.close();
                }
            }while(c.moveToNext());
        }
        c.close();
        return rLote;
    }
    /**
     * True as soon as the document has at least one traceability row; the ORDER BY does not change
     * the answer.
     */
    public boolean    HayLineas(String rPd1, int rEj1, String rSe1, int rCe1, int rTe1, float rNu1) throws SQLException{
        boolean bRetorno=false ;
        String rs=""  ;
        rs = "SELECT fiTRZLin FROM PedLinTRZ" ;
        rs+= " WHERE PedLinTRZ.fcTRZPedido = ?" ;
        rs+= " AND PedLinTRZ.fiTRZEje = "+String.format(Locale.getDefault(),"%04d",rEj1)+"" ;
        rs+= " AND PedLinTRZ.fcTRZSerie = ?" ;
        rs+= " AND PedLinTRZ.fiTRZCentro = "+String.format(Locale.getDefault(),"%d",rCe1)+"" ;
        rs+= " AND PedLinTRZ.fiTRZTermi = "+String.format(Locale.getDefault(),"%02d",rTe1)+"" ;
        rs+= " AND PedLinTRZ.fdTRZNumero = "+String.format(Locale.getDefault(),"%f",rNu1).replace(",",".")+"" ;
        rs+= " ORDER BY fiTRZLin " ;
        Cursor c = bd.rawQuery(rs, new String[]{String.valueOf(rPd1), String.valueOf(rSe1)});
        if (c.moveToFirst()) {
            bRetorno=true ;
        } else {
            bRetorno=false ;
        }
        c.close();
        return bRetorno ;
    }
    // Returns whether the lot quantities are complete and, if not, the pending quantity and units
    public TmpByRef LineaTRZCompleta(String rPd1 , int rEj1, String rSe1, int rCe1, int rTe1, float rNu1, int rLi1, int rSub1, float rCan1,
                                     float rCan11, float rTotal1, String rLote1, float rFec1, String rLote2) throws SQLException{
        int rNum = 0 ;
        boolean bRetorno= false ;
        String rs="" ;
        float rCan2=0 ; float rCan3=0 ;
        float rCan111=0 ; float rCan112=0 ; float rCan113=0 ;
        double dCan2=0 ; double dCan112=0 ;
        // Reads every row of one line and sub-line; the fixed column positions used below (8
        // number, 9 units, 11 quantity, 12 lot) follow this SELECT list.
        rs = "SELECT fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum," +
                "  fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab " +
                " FROM PedLinTRZ " +
                "  WHERE PedLinTRZ.fcTRZPedido = ?" +
                " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", rEj1) + "" +
                "  AND PedLinTRZ.fcTRZSerie = ?" +
                " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", rCe1) + "" +
                "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", rTe1) + "" +
                "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", rNu1).replace(",", ".") + "" +
                "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", rLi1) + "" +
                "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", rSub1) + "";
        Cursor c = bd.rawQuery(rs, new String[]{String.valueOf(rPd1), String.valueOf(rSe1)});
        rCan2 = 0;
        rCan3 = 0;
        rCan111 = 0;
        rCan112 = 0;
        rCan113 = 0;
        // A row with a blank lot holds the part not yet assigned: its quantity goes to rCan3 and
        // its fiTRZNum is kept for the delete below; with several such rows the last one wins.
        // Rows with a lot add their quantity, and their units when rLote2 is "1", to the totals.
        if (c.moveToFirst()) {
            do {
                if (c.getString(12).trim().equals("")) {
                    rCan3 = c.getFloat(11);
                    if (rLote2.trim().equals("1")) { rCan113 = c.getFloat(9); }
                    rNum = c.getInt(8);
                } else {
                    dCan2 = dCan2 + c.getDouble(11);
                    if (rLote2.trim().equals("1")) { dCan112 = dCan112 + c.getDouble(9); }
                }
            } while (c.moveToNext());
        }
        c.close();
        // The totals are summed as doubles and narrowed to float here so that the equality tests
        // below compare floats with floats.
        rCan2 = (float) dCan2;
        rCan112 = (float) dCan112;
        // Complete only when the lot total equals rCan1 exactly and the unit total equals rCan11;
        // when rLote2 is not "1" the unit total stays 0, so rCan11 must be 0. Example: rCan1 10
        // with lots 4 and 6 sums to 10 and passes.
        if (rCan2 == rCan1 && rCan112 == rCan11) {
            // When the blank-lot row's quantity equals the lot total, that row is deleted by its
            // fiTRZNum; with no blank-lot row rNum and rCan3 stay 0, so this runs only when the
            // lot total is also 0.
            if (rCan2 == rCan3) {
                rs = "DELETE FROM PedLinTRZ ";
                rs += " WHERE PedLinTRZ.fcTRZPedido = ?";
                rs += " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", rEj1) + "";
                rs += "  AND PedLinTRZ.fcTRZSerie = ?";
                rs += " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", rCe1) + "";
                rs += "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", rTe1) + "";
                rs += "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", rNu1).replace(",", ".") + "";
                rs += "  AND PedLinTRZ.fiTRZLin = " + String.format(Locale.getDefault(), "%03d", rLi1) + "";
                rs += "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", rSub1) + "";
                rs += "  AND PedLinTRZ.fiTRZNum = " + String.format(Locale.getDefault(), "%d", rNum) + "";
                bd.execSQL(rs, new Object[]{String.valueOf(rPd1), String.valueOf(rSe1)});
            }
            bRetorno= true;
            rCan111= 0;
            rCan112= 0;
        } else {
            // The pending quantity is the expected minus the summed one, e.g. 10 - 4 = 6; pending
            // units are worked out only when rLote2 is "1", otherwise they stay 0.
            rCan111= rCan1 - rCan2;
            if (rLote2.trim().equals("1")) {
                rCan112= rCan11 - rCan112;
            }
            bRetorno= false;
        }
        // TmpByRef carries the completeness flag, the pending quantity, the pending units and a
        // fixed 0 back to the caller.
        return new TmpByRef(bRetorno,rCan111,rCan112,0) ;
    }
}
