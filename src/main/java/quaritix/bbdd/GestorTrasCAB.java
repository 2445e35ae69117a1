/*
 * Reads transfer headers from TrasCab by their number fiTrasNum. It can give the next free number
 * as MAX+1, build a TrasCab bean from a header row, or read the fiTrasAlmaD column alone. All
 * queries use the database given to the constructor.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.TrasCab;

public class GestorTrasCAB {
    private SQLiteDatabase bd;

        /**
         * Constructor de clase
         * @param bd base de datos abierta
         */
        public GestorTrasCAB(SQLiteDatabase bd) {
            this.bd = bd;
        }

        /**
         * Devuelve siguente numero albaran
         * @return siguiente número albarán
         * @throws SQLException
         */
        public int siguienteID() throws SQLException{
            int _nextid;
            // MAX returns one row even on an empty table, and its NULL reads as 0, so the first
            // number is 1.
            Cursor cursor = this.bd.rawQuery("SELECT MAX(fiTrasNum) FROM TrasCab",null);
            if (cursor.moveToFirst()) {
                _nextid=cursor.getInt(0);
                cursor.close();
            }
            else
                _nextid=0;
            _nextid++;
            return _nextid;
        }

        public TrasCab leeCabReca(int Albaran) throws SQLException{
            // The %03d padding gives a numeric literal such as 007, which SQLite compares as 7.
            // Only the first five columns are passed to the bean, in table order, and a missing
            // header gives null.
            String sql = "SELECT * FROM TrasCab WHERE TrasCab.fiTrasNum = "+String.format(Locale.getDefault(), "%03d",Albaran);
            Cursor cursor = this.bd.rawQuery(sql, null);
            if (cursor.moveToFirst())
            {
                TrasCab trasCab=new TrasCab(cursor.getInt(0), cursor.getString(1),cursor.getInt(2),
                        cursor.getInt(3), cursor.getString(4));
                cursor.close();
                return trasCab;
            } else {
                cursor.close();
                return null;
            }
        }
        /**
         * Returns 0 both when the header has a 0 there and when no header exists, so the two cases
         * look the same to the caller.
         */
        public int leeAlamacen(int Albaran) throws SQLException{
            int _almacen=0;
            String sql = "SELECT fiTrasAlmaD FROM TrasCab WHERE TrasCab.fiTrasNum = "+String.format(Locale.getDefault(), "%03d",Albaran);
            Cursor cursor = this.bd.rawQuery(sql, null);
            if (cursor.moveToFirst())
            {
                _almacen=cursor.getInt(0);
            }
            else
                _almacen=0;
            cursor.close();

            return _almacen;

        }
}
