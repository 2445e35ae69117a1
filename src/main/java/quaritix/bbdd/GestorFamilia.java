package quaritix.bbdd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.Familias;

//CLASE PARA ACCEDER A LAS FAMILIAS DE LA BASE DE DATOS
public class GestorFamilia {
    //variables locales
    private SQLiteDatabase bd;

    public GestorFamilia(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Para leer una familia concreta de una division
     *
     * @param Codigo
     * @param Division
     * @return Familias
     */
    public Familias leeFam(int Codigo, int Division) {
        // Columns are read by position: 0 and 1 as int and 2 as string. The FAMILIAS column order
        // must match the Familias constructor.
        String sql = "SELECT * FROM FAMILIAS where fiFamCod= '"+Codigo+"' and fiFamDiv="+Division;

        Cursor cursor = bd.rawQuery(sql, null);
        Familias familia;
        if (cursor.moveToFirst()) { //si tiene datos
            familia = new Familias( cursor.getInt(0),cursor.getInt(1),  cursor.getString(2));
            cursor.close();
            return familia;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Matches on code only and ignores the division. When a code exists in several divisions, the
     * first row returned is used.
     */
    public Familias leeFam1(int Codigo) {
        String sql = "SELECT * FROM FAMILIAS where fiFamCod= '"+Codigo+"'";

        Cursor cursor = bd.rawQuery(sql, null);
        Familias familia;
        if (cursor.moveToFirst()) { //si tiene datos
            familia = new Familias( cursor.getInt(0),cursor.getInt(1),  cursor.getString(2));
            cursor.close();
            return familia;
        } else {
            cursor.close();
            return null;
        }
    }
}
