package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quaritix.beans.MdShared;
import quaritix.beans.NEProveedores;

/**
 * Reads the suppliers of business notes (NEPROVEEDORES, keyed by fcNEProProv) and the ones a
 * client is linked to through NECLIENTES.
 */
public class GestorNEProv {

    private final SQLiteDatabase bd;

    public GestorNEProv(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Null when the supplier does not exist. Columns by position, in the order of the
     * NEProveedores constructor.
     */
    public NEProveedores LeeNEProv(String cProveedor) throws SQLException {
        NEProveedores registro = null;
        Cursor cursor = bd.rawQuery("SELECT * FROM NEProveedores WHERE fcNEProProv = ?", new String[]{String.valueOf(cProveedor)});
        if (cursor.moveToFirst()) {
            registro = new NEProveedores(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    cursor.getString(8),
                    cursor.getString(9),
                    cursor.getString(10),
                    cursor.getString(11),
                    cursor.getString(12),
                    cursor.getString(13),
                    cursor.getString(14));
        }
        cursor.close();
        return registro;
    }

    /**
     * The suppliers (all NEPROVEEDORES columns, in table order) the client code/DE is linked to in
     * NECLIENTES. Code and address are matched as GestorNECli does; the caller closes the cursor.
     */
    public Cursor ProvCliNE(String cCodigo, String cDireccion) throws SQLException {
        String cDir = MdShared.isNumerico(cDireccion, 0) ? String.valueOf(Integer.parseInt(cDireccion.trim())) : "0";
        return bd.rawQuery("SELECT NEProveedores.* FROM NEProveedores, NECLIENTES"
                        + " WHERE NECLIENTES.fcNECliProv = NEProveedores.fcNEProProv"
                        + " AND NECLIENTES.fcNECliCod = ? AND NECLIENTES.fiNECliDir = ?"
                        + " ORDER BY NEProveedores.fcNEProProv",
                new String[]{MdShared.LPAD(cCodigo, 10), cDir});
    }

}
