/*
 * Reads and updates TrasLin rows that belong to one transfer number (fiTralNum). It can give the
 * next index as MAX+1, load one line into a TrasLin bean, work out the next line value, check
 * whether lines exist, and get a sign from the quantity. It can also mark lines as prepared by
 * setting fcTralPreparada to '1', either for one line or for every line of an article and
 * presentation. All calls share the database given to the constructor.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.TrasLin;

public class GestorTrasLIN {
    private SQLiteDatabase bd;

    public GestorTrasLIN(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Calucla siguente ID
     * @return siguiente indice
     * @throws SQLException
     */
    public int siguienteID() throws SQLException{
        int _nextid;
        // An empty table yields a NULL MAX, which reads as 0, so the result is 1.
        Cursor cursor = this.bd.rawQuery("SELECT MAX(fiTral_Ind) FROM TrasLin",null);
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
     * Leer tabla Traspasos Linea
     * @param Albaran
     * @param Linea
     * @return Objeto Traspasos Linea
     */
    public TrasLin leeTrasLin(int Albaran, int Linea) {
        // All 58 columns, 0 to 57, are read by position, so their order must match both the table
        // layout and the TrasLin constructor. A %03d line of 7 becomes 007, which SQLite reads as
        // 7. When no line matches, the method returns null.
        String sql = "SELECT * FROM TrasLin WHERE TrasLin.fiTralNum = "+String.format(Locale.getDefault(), "%d",Albaran)+
                " AND TrasLin.fiTralLin = "+String.format(Locale.getDefault(), "%03d",Linea);
        Cursor cursor = this.bd.rawQuery(sql, null);
        if (cursor.moveToFirst())
        {
            TrasLin trasE=new TrasLin(cursor.getInt(0), cursor.getInt(1),cursor.getInt(2),cursor.getString(3), cursor.getInt(4),
                    cursor.getString(5),cursor.getFloat(6),cursor.getFloat(7),cursor.getInt(8),
                    cursor.getFloat(9),cursor.getFloat(10),cursor.getFloat(11),cursor.getFloat(12),
                    cursor.getFloat(13),cursor.getFloat(14),cursor.getFloat(15),cursor.getFloat(16),
                    cursor.getFloat(17),cursor.getFloat(18),cursor.getFloat(19),cursor.getFloat(20),
                    cursor.getFloat(21),cursor.getFloat(22),cursor.getFloat(23),cursor.getFloat(24),
                    cursor.getString(25),cursor.getString(26),cursor.getInt(27),cursor.getFloat(28),cursor.getString(29),
                    cursor.getFloat(30),cursor.getString(31),cursor.getInt(32),cursor.getFloat(33),cursor.getString(34),
                    cursor.getFloat(35),cursor.getString(36),cursor.getInt(37),cursor.getFloat(38),cursor.getString(39),
                    cursor.getFloat(40),cursor.getString(41),cursor.getInt(42),cursor.getFloat(43),cursor.getString(44),
                    cursor.getFloat(45),cursor.getString(46),cursor.getInt(47),cursor.getFloat(48),cursor.getString(49),
                    cursor.getFloat(50),cursor.getString(51),cursor.getInt(52),cursor.getFloat(53),cursor.getString(54),
                    cursor.getFloat(55),cursor.getString(56),cursor.getString(57)
                    );
            cursor.close();
            return trasE;
        }
        else
        {
            cursor.close();
            return null;
        }

    }

    /**
     * Calcula siguiente linea
     * @param Albaran
     * @return siguiente linea
     * @throws SQLException
     */
    public int LineaNEXT(int Albaran) throws SQLException {
        int _nex=0;
        // Rows are sorted by fiTralLin and the loop keeps column 0 of the last one, so the result
        // is that value from the highest line plus 1. With no rows the result is 1.
        String sql = "SELECT * FROM TrasLin WHERE TrasLin.fiTralNum = "+String.format(Locale.getDefault(), "%d",Albaran)+" ORDER BY fiTralLin ";
        Cursor cursor = this.bd.rawQuery(sql, null);
        if (cursor.moveToFirst())
            do
            {
                _nex=cursor.getInt(0);
            }while (cursor.moveToNext());
        cursor.close();
        return _nex+1;
    }

    /**
     *
     * @param Albaran
     * @return TRUE o FALSE
     * @throws SQLException
     */
    public boolean HayLineas(int Albaran) throws SQLException {
        // Returns true when the transfer has at least one line, and false otherwise.
        String sql = "SELECT fiTralLin FROM TrasLin WHERE TrasLin.fiTralNum = "+String.format(Locale.getDefault(), "%d",Albaran);
        Cursor cursor = this.bd.rawQuery(sql, null);
        if (cursor.moveToFirst())
        {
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
     * Devuelve el signo (+/-)
     * @param Albaran
     * @return + o -
     * @throws SQLException
     */
    public String SignoRecarga(int Albaran) throws SQLException {
        String _Retorno;
        // Only the first row returned is checked. A positive fdTralCan gives "+", zero or a
        // negative value gives "-", and no rows give an empty string.
        String sql = "SELECT fdTralCan FROM TrasLin WHERE TrasLin.fiTralNum = "+String.format(Locale.getDefault(), "%d",Albaran);
        Cursor cursor = this.bd.rawQuery(sql, null);
        if (cursor.moveToFirst())
        {
            if (cursor.getFloat(0)>0)
                _Retorno="+";
            else
                _Retorno="-";
        }
        else
            _Retorno="";
        cursor.close();
        return _Retorno;
    }
    public void Preparar(int Albaran, int Linea) {
        // SQLite table names ignore case, so TRASLIN refers to the same table as TrasLin. Only the
        // row with this number and line is marked.
        String sql="UPDATE TRASLIN SET fcTralPreparada = '1' WHERE fiTralNum = "+Albaran+" AND  fiTralLin = "+Linea;
        bd.execSQL(sql);
    }
    public void PreparadoTRZ(int Albaran, String Articulo,int Presion) {
        // Marks every line of the transfer whose article and presentation (fiTralPress) match. The
        // article is bound as a parameter, and the numbers are written into the SQL text.
        String sql="UPDATE TRASLIN SET fcTralPreparada = '1' WHERE fcTralArti = ? AND  fiTralPress = "+Presion+" AND fiTralNum = " + Albaran;
        bd.execSQL(sql, new Object[]{Articulo});
    }
}
