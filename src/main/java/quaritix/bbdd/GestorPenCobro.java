/*
 * Reads, updates and deletes pending-collection rows in table Pcob, each found by code, exercise,
 * series, centre, terminal, number, due value, document type and return number, and works out the
 * total still pending. The three text keys are bound as parameters and the numeric keys are
 * formatted into the SQL text. TotalPendCob subtracts the sum of column 12 of Cobros from the sum
 * of column 9 of Pcob.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.PenCobro;

public class GestorPenCobro {
    private SQLiteDatabase bd;

    public GestorPenCobro(SQLiteDatabase db) {
        bd = db;
    }

    /**
     * Maps the first matching row by column position into a PenCobro with nineteen values, or
     * returns null; the positions follow the table's column order because the query uses SELECT *.
     */
    public PenCobro  Lee(String rCodi, int rEjer, String rSerie, int rCent, int rTerm, float rVale, int rFVto, String rTipo, int rNumD) throws SQLException {
        String rs = "SELECT * FROM Pcob" ;
        rs+= " WHERE fcPcoCod = ?";
        // Locale.US gives a point as decimal separator, so here the replace below never finds a
        // comma to change.
        rs+= " AND fiPcoEje = "+String.format(Locale.US,"%04d",rEjer)+"" ;
        rs+= "  AND fcPcoSer = ?" ;
        rs+= " AND fiPcoCen = "+String.format(Locale.US,"%d",rCent)+"" ;
        rs+= " AND fiPcoTer = "+String.format(Locale.US,"%02d",rTerm)+"" ;
        rs+= " AND fdPcoNum = "+String.format(Locale.US,"%f",rVale).replace(",", ".")+"" ;
        rs+= " AND fiPcoVto = "+String.format(Locale.US,"%d",rFVto)+"";
        rs+= " AND fcPcoDocum = ?" ;
        rs+= " AND fiPcoNumDevo = "+String.format(Locale.US,"%d",rNumD)+"";
        Cursor c = bd.rawQuery(rs, new String[]{String.valueOf(rCodi), String.valueOf(rSerie), String.valueOf(rTipo)});
        if (c.moveToFirst()) {
            PenCobro registro = new PenCobro(c.getInt(0),c.getString(1),c.getInt(2),c.getString(3),c.getInt(4),c.getInt(5),c.getFloat(6),c.getString(7),c.getString(8),c.getFloat(9),
                    c.getInt(10),c.getFloat(11),c.getFloat(12),c.getString(13),c.getString(14),c.getInt(15),c.getString(16),c.getString(17),c.getInt(18)) ;
            c.close() ;
            return(registro) ;
        } else {
            c.close() ;
            return  (null) ;
        }
    }
    /**
     * An amount of exactly 0 deletes the row; any other amount sets fdPcoDeb to it at two
     * decimals, e.g. 7.129 gives "7.13", and sets fdPcoHab to 0.
     */
    public void      ActuCobroEnv(String rCodi, int rEjer, String rSerie, int rCent, int rTerm, float rVale, int rFVto, String rTipo, float rPEnv, int rNumD) throws SQLException {
        String rs="" ;
        if (rPEnv==0) {
            rs= "DELETE FROM Pcob WHERE fcPcoCod = ?";
            rs+=" AND fiPcoEje = "+String.format(Locale.getDefault(),"%04d",rEjer)+"" ;
            rs+="  AND fcPcoSer = ?" ;
            rs+=" AND fiPcoCen = "+String.format(Locale.getDefault(),"%d",rCent)+"" ;
            rs+=" AND fiPcoTer = "+String.format(Locale.getDefault(),"%02d",rTerm)+"" ;
            rs+=" AND fdPcoNum = "+String.format(Locale.getDefault(),"%f",rVale).replace(",", ".")+"" ;
            rs+=" AND fiPcoVto = "+String.format(Locale.getDefault(),"%d",rFVto)+"";
            rs+=" AND fcPcoDocum = ?";
            rs+=" AND fiPcoNumDevo = "+String.format(Locale.getDefault(),"%d",rNumD)+"";
            bd.execSQL(rs, new Object[]{String.valueOf(rCodi), String.valueOf(rSerie), String.valueOf(rTipo)}) ;
        } else {
            rs= "UPDATE Pcob SET fdPcoDeb = "+String.format(Locale.getDefault(),"%.2f",rPEnv).replace(",", ".")+"" ;
            rs+=" , fdPcoHab = "+String.format(Locale.getDefault(),"%.2f",0F).replace(",", ".")+"" ;
            rs+=" WHERE fcPcoCod = ?" ;
            rs+=" AND fiPcoEje = "+String.format(Locale.getDefault(),"%04d",rEjer)+"" ;
            rs+="  AND fcPcoSer = ?" ;
            rs+=" AND fiPcoCen = "+String.format(Locale.getDefault(),"%d",rCent)+"" ;
            rs+=" AND fiPcoTer = "+String.format(Locale.getDefault(),"%02d",rTerm)+"" ;
            rs+=" AND fdPcoNum = "+String.format(Locale.getDefault(),"%f",rVale).replace(",", ".")+"" ;
            rs+=" AND fiPcoVto = "+String.format(Locale.getDefault(),"%d",rFVto)+"";
            rs+=" AND fcPcoDocum = ?";
            rs+=" AND fiPcoNumDevo = "+String.format(Locale.getDefault(),"%d",rNumD)+"";
            bd.execSQL(rs, new Object[]{String.valueOf(rCodi), String.valueOf(rSerie), String.valueOf(rTipo)}) ;
        }
    }
    /**
     * Adds column 9 over every Pcob row and column 12 over every Cobros row and returns the
     * difference, e.g. Pcob 100 and 50 with Cobros 30 gives 120; columns are read by position.
     */
    public float     TotalPendCob() {
        float rTotal=0 ;
        float rCobEnv=0;
        float rTotCobrado=0 ;
        try{
            String rs = "SELECT * FROM Pcob" ;
            Cursor c = bd.rawQuery(rs,null);
            if (c.moveToFirst()) {
                do{
                    rTotal+=c.getFloat(9);
                }while(c.moveToNext());
            }
            c.close();
            rCobEnv = rTotal;
            rTotal=0;
            rs = "SELECT * FROM Cobros ";
            c = bd.rawQuery(rs,null);
            if (c.moveToFirst()) {
                do{
                    rTotal+=c.getFloat(12);
                }while(c.moveToNext());
            }
            c.close();
            rTotCobrado = rTotal;
            rTotal = rCobEnv - rTotCobrado;
        }catch (Exception ex) { rTotal= 0 ; }
        return rTotal;
    }
}
