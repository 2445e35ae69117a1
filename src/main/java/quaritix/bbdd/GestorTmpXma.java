/*
 * Manages two SQLite working tables, TmpXma and TmpXma2, that hold quantities looked up by article
 * code and presentation number. Reading, index lookup and clearing act on one table at a time.
 * Rewriting quantities and cancelling an article act on both tables for the same key, so the two
 * stay aligned. Codes are bound as parameters, and numbers are written into the SQL text, with
 * floats converted to dot-decimal strings.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.TmpXma;

public class GestorTmpXma {

    private SQLiteDatabase bd;
    //Constructor
    public GestorTmpXma(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Deletes every row of TmpXma. Exceptions are caught and printed, so the call returns normally
     * even if the delete fails.
     */
    public void Acerado() throws SQLException {

        try{
            // Eliminación de todos los registros de la tabla
            bd.delete("TmpXma", null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Same as Acerado, but for TmpXma2; the two tables are emptied by separate calls.
     */
    public void Acerado2() throws SQLException {

        try{
            // Eliminación de todos los registros de la tabla
            bd.delete("TmpXma2", null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Returns one above the highest fiXma_Ind in TmpXma; for example, 12 gives 13. TmpXma2 is not
     * consulted.
     */
    public int siguienteID() throws SQLException {
        // Obtención del máximo identificador existente en la tabla
        String sql = "SELECT MAX(fiXma_Ind) FROM TmpXma";
        Cursor cursor = bd.rawQuery(sql, null);

        int idMaximo = 0;
        if(cursor.moveToFirst()) {
            idMaximo = cursor.getInt(0);
            cursor.close();
        }
        idMaximo ++;
        return idMaximo;
    }


    /**
     * Returns the first TmpXma row matching the code and presentation, or null when there is none.
     * The presentation is padded to three digits, so 4 is written as 004 and still compares as the
     * number 4.
     */
    public TmpXma Lee(String db_codigof, int db_indicef) throws SQLException {

        String codigoFinal;
        TmpXma objetoReserva = null;

        codigoFinal = db_codigof;
        // Consulta con los criterios de búsqueda
        String sql = "SELECT * FROM TmpXma WHERE TmpXma.fcXmaCodigo  = ? " + "AND TmpXma.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", db_indicef);
        Cursor cursor = bd.rawQuery(sql, new String[]{String.valueOf(codigoFinal)});

        // Evaluación de si se ha obtenido o no una línea en la consulta
        if (cursor.moveToFirst()) {
            objetoReserva = new TmpXma(cursor.getInt(0), //Identificador
                    cursor.getString(1), //Artículo
                    cursor.getInt(2), //Presentación
                    cursor.getFloat(3),
                    cursor.getFloat(4),
                    cursor.getInt(5));
        cursor.close();

        } else {
            cursor.close();
        }

        return objetoReserva;
    }


    /**
     * Same lookup as Lee, but against TmpXma2. The result uses the same TmpXma bean and the same
     * column positions.
     */
    public TmpXma Lee2(String db_codigof, int db_indicef) throws SQLException {

        String codigoFinal;
        TmpXma objetoReserva = null;

        codigoFinal = db_codigof;
        // Consulta con los criterios de búsqueda
        String sql = "SELECT * FROM TmpXma2 WHERE TmpXma2.fcXmaCodigo  = ? " + "AND TmpXma2.fiXmaPres = " + String.format(Locale.getDefault(), "%03d", db_indicef);
        Cursor cursor = bd.rawQuery(sql, new String[]{String.valueOf(codigoFinal)});

        // Evaluación de si se ha obtenido o no una línea en la consulta
        if (cursor.moveToFirst()) {
            objetoReserva = new TmpXma(cursor.getInt(0), //Identificador
                    cursor.getString(1), //Artículo
                    cursor.getInt(2), //Presentación
                    cursor.getFloat(3),
                    cursor.getFloat(4),
                    cursor.getInt(5));
        cursor.close();

        } else {
            cursor.close();
        }

        return objetoReserva;
    }

    /**
     * Overwrites the three quantities of the matching rows in both tables with the same values. If
     * a table has no row for the key, its UPDATE changes nothing and no row is added.
     */
    public void ReGrabaXma(String xma_Articulo, int xma_IndPresentacion, float xma_fComercial,
                           float xma_fLogistico, float xma_fAlmacen, int iDecimalesCantidad)
            throws SQLException{

        // fdXmaUnd takes the commercial value, fdXmaCan the logistic one, and fdXmaSin the storage
        // one.
        String sqlTmpXma =
                "UPDATE TmpXma SET fdXmaUnd = "
                        + FloatToString(xma_fComercial, 0)
                        + " ,fdXmaCan = "
                        + FloatToString(xma_fLogistico, iDecimalesCantidad)
                        + " ,fdXmaSin = "
                        + FloatToString(xma_fAlmacen, iDecimalesCantidad)
                        + " WHERE TmpXma.fcXmaCodigo = ? AND TmpXma.fiXmaPres = " +
                        String.format(Locale.getDefault(), "%03d", xma_IndPresentacion);
        bd.execSQL(sqlTmpXma, new Object[]{String.valueOf(xma_Articulo)});

        String sqlTmpXma2 =
                "UPDATE TmpXma2 SET fdXmaUnd = "
                        + FloatToString(xma_fComercial, 0)
                        + " ,fdXmaCan = "
                        + FloatToString(xma_fLogistico, iDecimalesCantidad)
                        + " ,fdXmaSin = "
                        + FloatToString(xma_fAlmacen, iDecimalesCantidad)
                        + " WHERE TmpXma2.fcXmaCodigo = ? AND TmpXma2.fiXmaPres = " +
                        String.format(Locale.getDefault(), "%03d", xma_IndPresentacion);
        bd.execSQL(sqlTmpXma2, new Object[]{String.valueOf(xma_Articulo)});
    }

    /**
     * Deletes the rows for the code and presentation from TmpXma and then from TmpXma2; a key
     * missing from either table deletes nothing there.
     */
    public void AnulaXma(String db_Codigo, int db_index)
            throws SQLException{

        String sql = "DELETE FROM TmpXma WHERE TmpXma.fcXmaCodigo = ? AND TmpXma.fiXmaPres = " +
                String.format(Locale.getDefault(), "%03d", db_index);
        bd.execSQL(sql, new Object[]{String.valueOf(db_Codigo)});

        sql = "DELETE FROM TmpXma2 WHERE TmpXma2.fcXmaCodigo = ? AND TmpXma2.fiXmaPres = " +
                String.format(Locale.getDefault(), "%03d", db_index);
        bd.execSQL(sql, new Object[]{String.valueOf(db_Codigo)});
    }

    /**
     * Formats with %f in the default locale, which gives six decimals, then swaps a decimal comma
     * for a dot: 3.25 in a Spanish locale is "3,250000" and becomes "3.250000".
     */
    private String FloatToString(float Valor, int decimales){

        String cTemporal;

        cTemporal = String.format(Locale.getDefault(), "%f", Valor);
        cTemporal = cTemporal.replace(",", ".");
        return cTemporal;
    }

    /**
     * Removes matching rows from TmpXma2 only, leaving TmpXma untouched. The presentation is
     * appended without padding, which compares the same as the padded form. Any exception is
     * caught and discarded without output.
     */
    public void BorrarNOpendientes(String xma_Articulo, int xma_IndPresentacion){
        try{
            String sql = "DELETE FROM TmpXma2 WHERE fcXmaCodigo = ? AND fiXmaPres = " +xma_IndPresentacion;
            bd.execSQL(sql, new Object[]{String.valueOf(xma_Articulo)});
        } catch (Exception ex) {
        }
    }
}
