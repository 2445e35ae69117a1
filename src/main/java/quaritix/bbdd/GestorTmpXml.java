/*
 * Keeps a working table TmpXml of lines keyed by article code (fcXmlCodigo), presentation
 * (fiXmlPres) and lot (fcXmlLote), a backup table TmpXXml with the same columns, and a second
 * table TmpXma that holds totals per code and presentation. New lines get their index as MAX+1 and
 * their line number as the count of lines with the same code and presentation plus 1. GuardaCopiaX
 * empties TmpXXml and copies all of TmpXml into it. Recupera walks TmpXma, merges the matching
 * backup rows into TmpXml lot by lot, and subtracts what it merged from the TmpXma row. Every
 * method works on the one SQLiteDatabase given to the constructor, and every float written into
 * SQL text goes through FloatToString.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.MdShared;
import quaritix.beans.TmpXml;

public class GestorTmpXml {
    /**
     * Open database shared by all methods; this class never opens or closes it.
     */
    private SQLiteDatabase bd;

    public GestorTmpXml(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Deletes every row of TmpXml. Any exception is printed and swallowed, so callers never see a
     * failure here.
     */
    public void Acerado() throws SQLException {
        try{
            //Borro
            this.bd.delete("TmpXml", null, null);
        }
        catch (Exception e ) {
            e.printStackTrace();
        }
    }
    public int siguienteID() throws SQLException{
        int _nextid;
        // An aggregate MAX always returns one row, holding NULL when the table is empty, and
        // getInt reads NULL as 0. So an empty table gives 1, and a highest index of 7 gives 8.
        Cursor cursor = this.bd.rawQuery("SELECT MAX(fiXml_Ind) FROM TmpXml",null);
        if (cursor.moveToFirst()) {
            _nextid=cursor.getInt(0);
            cursor.close();
        }
        else
            _nextid=0;
        _nextid++;
        return _nextid;
    }
    /**
     * Counts the rows with this code and presentation and returns the count plus 1, the line
     * number for a new row. For example, two existing rows give 3. The %03d padding turns 5 into
     * 005, which SQLite still reads as the number 5.
     */
    public int NumLineaXml(String CodigoArti,int Presentacion) throws SQLException{
        int _linea=0;
        String sql = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = ?  AND TmpXml.fiXmlPres = "+ String.format(Locale.getDefault(), "%03d", Presentacion);
        Cursor cursor = this.bd.rawQuery(sql, new String[]{CodigoArti});
        if (cursor.moveToFirst())
            do {
                _linea++;
            } while(cursor.moveToNext());
        cursor.close();
        return _linea+1;
    }
    /**
     * Returns true as soon as one row matches the code, presentation and lot, and false when none
     * does.
     */
    public boolean HayLote(String CodigoArti,int Presentacion,String Lote) throws SQLException{
        String sql = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = ?  " +
                "AND TmpXml.fiXmlPres = "+ String.format(Locale.getDefault(), "%03d", Presentacion)+
                " AND TmpXml.fcXmlLote = ?";
        Cursor cursor = this.bd.rawQuery(sql, new String[]{CodigoArti, Lote});
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        else
        {
            cursor.close();
            return false;
        }
    }
    /**
     * Adds the given units, quantity and amount to the stored values of the row for this code,
     * presentation and lot. Cursor columns 4, 5 and 11 are fdXmlUnd, fdXmlCan and fdXmlSin, in the
     * column order used by the INSERTs in this class. For example, 2 stored units plus 3 gives 5.
     */
    public void ReGrabaXmlTrz(String CodigoArti,int Presentacion,float Unidades,float Cantidad,String Lote,float _Importe,int Decimales) throws SQLException{
        float _oEnvUnidades,_oEnvCantidad,_oEnvImporte;
        String sql = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo = ? AND TmpXml.fiXmlPres = "+
                String.format(Locale.getDefault(), "%03d", Presentacion)+" AND TmpXml.fcXmlLote = ?";
        Cursor cursor = this.bd.rawQuery(sql, new String[]{CodigoArti, Lote});
        if (cursor.moveToFirst())
             do {
                 _oEnvUnidades=cursor.getFloat(4);
                 _oEnvCantidad=cursor.getFloat(5);
                 _oEnvImporte=cursor.getFloat(11);
                 // The UPDATE filters on the same three key fields as the SELECT, so it writes to
                 // every row with that key, not only to the row under the cursor. Units are passed
                 // 0 decimals, while quantity and amount are passed Decimales.
                 sql="UPDATE TmpXml SET "+"fdXmlUnd = "+this.FloatToString(_oEnvUnidades+Unidades,0)+
                     ", fdXmlCan = "+this.FloatToString(_oEnvCantidad+Cantidad,Decimales)+
                     ", fdXmlSin = "+this.FloatToString(_oEnvImporte+_Importe,Decimales)+
                     " WHERE TmpXml.fcXmlCodigo = ?  "+
                     "AND TmpXml.fiXmlPres = "+Presentacion+ " AND TmpXml.fcXmlLote = ?";
                 bd.execSQL(sql, new Object[]{CodigoArti, Lote});
             } while (cursor.moveToNext());
        cursor.close();
    }
    /**
     * Formats with %f (six decimals) in Locale.US, so the text uses ASCII digits and a dot and is
     * a valid SQL number. For example, 1.5 becomes "1.500000".
     */
    private String FloatToString(float valor,int Decimales){
        String valorTMP;
        valorTMP=String.format(Locale.US, "%f", valor);
        return valorTMP.replace(",",".");
    }
    /**
     * Empties TmpXXml, then copies each TmpXml row into it with the same index, line number and
     * values. An exception stops the copy at that point and is only printed.
     */
    public void GuardaCopiaX(int Decimales)throws SQLException{
        try {
            String sql;
            this.bd.delete("TmpXXml", null, null);
            sql="SELECT * FROM TmpXml ";
            Cursor cursor = this.bd.rawQuery(sql, null);
            if (cursor.moveToFirst())
                do {
                    // Numbers are written into the SQL text. Cursor columns 1 and 6 to 10 (the
                    // code, the lot and the four date fields) are text and are bound, in that
                    // order, to the six ? placeholders.
                    sql ="INSERT INTO TmpXXml(fiXXml_Ind, fcXXmlCodigo, fiXXmlPres, fiXXmlNum, fdXXmlUnd, fdXXmlCan, fcXXmlLote, fcXXmlFecCad, fcXXmlFecCon, fcXXmlFecEnv, fcXXmlFecFab, fdXXmlSin) VALUES ("+
                            String.format(Locale.getDefault(), "%d",cursor.getInt(0))+", ?,"+
                            cursor.getInt(2) +","+
                            cursor.getInt(3) +","+
                            this.FloatToString(cursor.getFloat(4),0)+","+
                            this.FloatToString(cursor.getFloat(5),Decimales)+",?,?,?,?,?,"+
                            this.FloatToString(cursor.getFloat(11),Decimales)+")";
                    bd.execSQL(sql, new Object[]{cursor.getString(1), cursor.getString(6), cursor.getString(7),
                            cursor.getString(8), cursor.getString(9), cursor.getString(10)});
                } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true when TmpXXml holds at least one row, that is, when a copy saved by GuardaCopiaX
     * has not yet been cleared.
     */
    public boolean HayCopia()throws SQLException{
        String sql;
        sql="SELECT fcXXmlCodigo FROM TmpXXml";
        Cursor cursor = this.bd.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        else
        {
            cursor.close();
            return false;
        }
    }
    /**
     * Deletes every row of TmpXXml. Errors are printed and swallowed.
     */
    public void AceraCopia()throws SQLException{
        try {
            this.bd.delete("TmpXXml",null,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * For each TmpXma row (code in column 1, presentation in column 2), reads the backup rows with
     * that code and presentation. Each backup row is merged into TmpXml by lot, and its units,
     * quantity and amount are summed. The sums are then subtracted from TmpXma columns 3, 4 and 5.
     */
    public void Recupera(int Decimales)throws SQLException{
        String sql;
        String CodigoArti;
        int Presentacion;
        float _Unidades, _Cantidad, _Importe;
        // Falls back to the previous index when MAX returns no row
        int _nextid=0;

        try {
            sql="SELECT * FROM TmpXma ";
            Cursor cursor = this.bd.rawQuery(sql, null);
            if (cursor.moveToFirst())
                do
                {
                    CodigoArti=cursor.getString(1);
                    Presentacion=cursor.getInt(2);
                    sql="SELECT * FROM TmpXXml WHERE TmpXXml.fcXXmlCodigo = ? AND TmpXXml.fiXXmlPres = "+Presentacion;
                    Cursor cursor2=this.bd.rawQuery(sql, new String[]{CodigoArti});
                    _Unidades=(float)0;
                    _Cantidad=(float)0;
                    _Importe=(float)0;
                    if (cursor2.moveToFirst())
                        do {
                            // Counts the lines the same way as NumLineaXml, so a new row gets line
                            // number count plus 1.
                            int _linea=0;
                            String sql2 = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = ?  AND TmpXml.fiXmlPres = "+ String.format(Locale.getDefault(), "%03d", cursor2.getInt(2));
                            Cursor cursor3 = this.bd.rawQuery(sql2, new String[]{cursor2.getString(1)});
                            if (cursor3.moveToFirst())
                                do{
                                    _linea++;} while(cursor3.moveToNext());
                            cursor3.close();
                            int _linea2=_linea+1;
                            // Works out the next index the same way as siguienteID, and it is
                            // worked out again for every backup row, so each insert gets a fresh
                            // index.
                            String sql3="SELECT MAX(fiXml_Ind) FROM TmpXml";
                            Cursor cursor4 = this.bd.rawQuery(sql3, null);
                            if (cursor4.moveToFirst()) {
                                _nextid=cursor4.getInt(0);
                            }
                            cursor4.close();
                            _nextid++;
                            String sql4 = "SELECT * FROM TmpXml WHERE TmpXml.fcXmlCodigo  = ?  " +
                                           "AND TmpXml.fiXmlPres = "+ String.format(Locale.getDefault(), "%03d", cursor2.getInt(2))+
                                           " AND TmpXml.fcXmlLote = ?";
                            Cursor cursor5 = this.bd.rawQuery(sql4, new String[]{cursor2.getString(1), cursor2.getString(6)});
                            // If the lot already has a line in TmpXml, the backup amounts are
                            // added to it. Otherwise a new line is inserted with _nextid as its
                            // index and _linea2 as its line number.
                            if (cursor5.moveToFirst()) {
                                float _NewUnd,_NewCan,_NewSin;
                                _NewUnd=cursor5.getFloat(4)+cursor2.getFloat(4);
                                _NewCan=cursor5.getFloat(5)+cursor2.getFloat(5);
                                _NewSin=cursor5.getFloat(11)+cursor2.getFloat(11);
                                String sql5 = "UPDATE TmpXml SET "+"fdXmlUnd = "+this.FloatToString(_NewUnd,0)+
                                        ", fdXmlCan = "+this.FloatToString(_NewCan,Decimales)+
                                        ", fdXmlSin = "+this.FloatToString(_NewSin,Decimales)+
                                        " WHERE TmpXml.fcXmlCodigo = ?  "+
                                        "AND TmpXml.fiXmlPres = "+cursor2.getInt(2)+ " AND TmpXml.fcXmlLote = ?";
                                bd.execSQL(sql5, new Object[]{cursor2.getString(1), cursor2.getString(6)});
                            }
                            else{
                                // Example: when the highest index is 12 and two lines already
                                // exist for this code and presentation, the new row gets index 13
                                // and line number 3.
                                String sql5 ="INSERT INTO TmpXml(fiXml_Ind, fcXmlCodigo, fiXmlPres, fiXmlNum, fdXmlUnd, fdXmlCan, fcXmlLote, fcXmlFecCad, fcXmlFecCon, fcXmlFecEnv, fcXmlFecFab, fdXmlSin) VALUES ("+
                                      String.format(Locale.getDefault(), "%d",_nextid)+", ?,"+
                                 cursor2.getInt(2) +","+
                                    _linea2+","+
                                    this.FloatToString(cursor2.getFloat(4),0)+","+
                                    this.FloatToString(cursor2.getFloat(5),Decimales)+",?,?,?,?,?,"+
                                    this.FloatToString(cursor2.getFloat(11),Decimales)+")";
                                bd.execSQL(sql5, new Object[]{cursor2.getString(1), cursor2.getString(6), cursor2.getString(7),
                                        cursor2.getString(8), cursor2.getString(9), cursor2.getString(10)});
                            }
                            // The backup row counts toward the totals whether it updated an
                            // existing line or inserted a new one.
                            _Unidades+=cursor2.getFloat(4);
                            _Cantidad+=cursor2.getFloat(5);
                            _Importe+=cursor2.getFloat(11);
                            cursor5.close();
                       } while (cursor2.moveToNext());
                    cursor2.close();
                    // A summed quantity of zero, when no backup rows matched or their quantities
                    // cancel out, leaves the TmpXma row untouched, even if units or amount are not
                    // zero.
                    if(_Cantidad!=0) {
                        // Example: a TmpXma quantity of 10 with merged backup quantities summing
                        // to 4 leaves 6. Units come from column 3 and amount from column 5 in the
                        // same way.
                        _Cantidad=cursor.getFloat(4)-_Cantidad;
                        _Unidades=cursor.getFloat(3)-_Unidades;
                        _Importe=cursor.getFloat(5)-_Importe;
                        // The TmpXma row is deleted only when the remaining quantity rounds to
                        // zero at Decimales decimals. Any other result, negative included, is written back.
                        if(MdShared.Redondea(_Cantidad, Decimales)==0){
                            sql = "DELETE FROM TmpXma WHERE TmpXma.fcXmaCodigo = ? AND TmpXma.fiXmaPres = "+String.format(Locale.getDefault(), "%03d",cursor.getInt(2));
                            bd.execSQL(sql, new Object[]{cursor.getString(1)});
                        }
                        else
                        {
                            sql= "UPDATE TmpXma SET fdXmaUnd = "+this.FloatToString(_Unidades,0)+" ,fdXmaCan = "+this.FloatToString(_Cantidad,Decimales)+" ,fdXmaSin = "+this.FloatToString(_Importe,Decimales)+" WHERE TmpXma.fcXmaCodigo = ? AND TmpXma.fiXmaPres = "+String.format(Locale.getDefault(), "%03d",cursor.getInt(2));
                            bd.execSQL(sql, new Object[]{cursor.getString(1)});
                        }
                    }
                }while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Before matching, the code is passed through MdShared.LPAD with 15 and the lot is trimmed.
     * The returned quantity is the SUM of fdXmlCan over all matching rows, while the other columns
     * come from one of those rows.
     */
    public TmpXml leeTmpxml(String CodigoArti,int Presentacion,String Lote)throws SQLException {
        String sql = "SELECT fiXml_Ind, fcXmlCodigo , fiXmlPres , fiXmlNum, fdXmlUnd ,  SUM(fdXmlCan) ,fcXmlLote , fcXmlFecCad , fcXmlFecCon ,  fcXmlFecEnv ,fcXmlFecFab , fdXmlSin " +
                       " FROM TmpXml WHERE fcXmlCodigo= ? AND fiXmlPres = " + Presentacion + " AND fcXmlLote = ?";

        Cursor cursor = this.bd.rawQuery(sql, new String[]{MdShared.LPAD(CodigoArti, 15), Lote.trim()});
        // Because SUM makes this an aggregate query, it returns one row even when nothing matches,
        // with NULL in column 1. That NULL is what signals no match and leads to null.
        if (cursor.moveToFirst() && !cursor.isNull(1)) {
            TmpXml xmlLinea = new TmpXml(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getFloat(4),
                    cursor.getFloat(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(10),
                    cursor.getFloat(11)
            );
            cursor.close();
            return xmlLinea;
        } else {
            cursor.close();
            return null;
        }
    }

}
