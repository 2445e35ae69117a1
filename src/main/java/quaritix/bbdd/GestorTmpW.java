/*
 * Keeps a working table, TmpW, of per-article totals on the SQLite database handed to the
 * constructor, and looks rows up by article code plus presentation number. Callers can empty the
 * table, get a candidate next index, read one row back as a TmpW bean, or push amounts in. The
 * merging methods first read the matching row and then either update it with summed values or
 * insert a fresh row, so each call reads and writes through the same handle. Text values are bound
 * as parameters, while numbers are formatted into the SQL text with any decimal comma turned into
 * a dot.
 */
package quaritix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import quaritix.beans.TmpW;

public class GestorTmpW {

    /**
     * Database handle supplied by the caller; every method runs its SQL on it, and this class
     * never opens or closes it.
     */
    private SQLiteDatabase bd;

    public GestorTmpW(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /**
     * Deletes every row of TmpW. Any exception from the delete is caught and its stack trace
     * printed, so the caller returns normally even if the table could not be cleared.
     */
    public void Acerado() throws SQLException {
        try{
            bd.delete("TmpW", null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns one more than the highest fiTmpW_Ind currently stored; for example, a highest index
     * of 7 gives 8. Nothing is reserved, so two calls with no insert in between return the same
     * value.
     */
    public int siguienteID() throws SQLException {
        // Obtención del máximo identificador existente en la tabla
        String sql = "SELECT MAX(fiTmpW_Ind) FROM TmpW";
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
     * Looks up the row for an article code and presentation and returns it as a TmpW, or null when
     * no row matches. Only the first matching row is used, and columns are read by position, so
     * the constructor arguments depend on the column order TmpW was created with.
     */
    public TmpW leeInd(String codigo, int prese) throws SQLException {
        String codigoFinal;
        TmpW objetoReserva = null;

        codigoFinal = codigo;
        // Consulta con los criterios de búsqueda
        String sql = "SELECT * FROM TmpW WHERE TmpW.fcWCod  = ? " + "AND TmpW.fiWPrese = " + String.format(Locale.getDefault(), "%03d", prese);
        // The code is bound as a parameter, while the presentation is padded to three digits in
        // the SQL text; 7 becomes 007, which still compares as the number 7.
        Cursor cursor = bd.rawQuery(sql, new String[]{String.valueOf(codigoFinal)});

        // Evaluación de si se ha obtenido o no una línea en la consulta
        if (cursor.moveToFirst()) {
            objetoReserva = new TmpW(cursor.getInt(0), //Identificador
                    cursor.getString(1), //Artículo
                    cursor.getInt(2), //Presentación
                    cursor.getString(3), //Descripción
                    cursor.getFloat(4), //Venta
                    cursor.getFloat(4), //Venta inicial
                    cursor.getInt(5), //Familia
                    cursor.getInt(6), //Subfamilia
                    cursor.getInt(7), //División
                    cursor.getString(8), //Tipo de artículo
                    cursor.getFloat(9), //Multiplicador de la presentación
                    cursor.getInt(10), //Pedido en unidades
                    cursor.getFloat(11), //Pedido en unidades comerciales
                    cursor.getFloat(12), //Pedido en unidades lógicas
                    cursor.getFloat(13)); //Pedido en unidades de almacenaje
            // Cerrar el cursor
            cursor.close();

        } else {
            // The cursor is closed on both branches, so a miss also releases it before null is
            // returned.
            cursor.close();
        }

        return objetoReserva;
    }

    /**
     * Inserts one row exactly as given, without checking whether a row with the same code and
     * presentation already exists. The three text values go through String.valueOf, so a null
     * String is stored as the text "null".
     */
    public void GrabaTmp(int iIndice, String cCodigoArticulo, int iIndPresenta, String
            cDescArti, float fcantidadV, float fcantidadD, int iCodFami,
                         int iCodSubf, int iCodDivi, String cCodTipo, float fMultiplicador,
                         int iPedidoUD, float fPedidoCom, float fPedidoLogis, float
                                 fPedidoAlma) throws SQLException {
        // Each float is written with %f in the default locale, which gives six decimals and, in a
        // comma locale such as Spanish, turns 2.5 into "2,500000". The replace makes it "2.500000"
        // so the comma is not read as a separator between VALUES. Family is padded to four digits,
        // and subfamily, division and presentation to three.
        String sql = "INSERT INTO TmpW(fiTmpW_Ind, fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv," +
                "fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm) VALUES (" +
                String.format(Locale.getDefault(), "%d", iIndice) + "," +
                "?," +
                String.format(Locale.getDefault(), "%03d", iIndPresenta) + "," +
                "?," +
                String.format(Locale.getDefault(), "%f", fcantidadV).replace(",", ".") + "," +
                String.format(Locale.getDefault(), "%f", fcantidadD).replace(",", ".") + "," +
                String.format(Locale.getDefault(), "%04d", iCodFami) + "," +
                String.format(Locale.getDefault(), "%03d", iCodSubf) + "," +
                String.format(Locale.getDefault(), "%03d", iCodDivi) + "," +
                "?," +
                String.format(Locale.getDefault(), "%f", fMultiplicador).replace(",", ".") + "," +
                String.format(Locale.getDefault(), "%d", iPedidoUD) + "," +
                String.format(Locale.getDefault(), "%f", fPedidoCom).replace(",", ".") + "," +
                String.format(Locale.getDefault(), "%f", fPedidoLogis).replace(",", ".") + "," +
                String.format(Locale.getDefault(), "%f", fPedidoAlma).replace(",", ".") + ")";
        // Binding order matches the placeholders for fcWCod, fcWDes and fcWTip: code, description,
        // then type.
        bd.execSQL(sql, new Object[]{String.valueOf(cCodigoArticulo), String.valueOf(cDescArti), String.valueOf(cCodTipo)});
    }

    /**
     * Merges an amount for an article and presentation into TmpW. If a row exists, its sale
     * amount, valued amount and units are increased and its description is replaced; otherwise a
     * new row is inserted with db_CodRep as its index. Family, subfamily, division, type,
     * multiplier and the commercial and storage quantities are only used when inserting.
     */
    public void ActuW(int db_CodRep, String db_Articulo, int ind_presen, String
            desc, float flPVenta, float flPVentaInic, int Familia, int subfa, int
                              division, String cCodTipo, float fMultiplicador, int iPedidoUD,
                      float fPedidoCom, float fPedidoLogis, float fPedidoAlma) throws SQLException
    {
        String sql;
        boolean esRecarga;
        float ftmpImpo, ftmpImpoValorado, ftmpUndLog;
        int itmpUndEntrega;
        Cursor cursor;

        String db_CODIGO = db_Articulo;

        sql = "SELECT * FROM TmpW WHERE TmpW.fcWCod  = ? " + "AND TmpW.fiWPrese = " + String.format(Locale.getDefault(), "%03d", ind_presen);

        cursor = bd.rawQuery(sql, new String[]{String.valueOf(db_CODIGO)});
        // Only the first matching row is read. The later UPDATE matches on code and presentation,
        // so if several rows share them, all receive the totals computed from this first one.
        boolean existeRegistroTmpW = cursor.moveToFirst();
        // A row whose stored description, trimmed, is exactly AcumRecarga is treated as a top-up.
        // The old description is read here before the UPDATE overwrites it with desc, so whether
        // later calls see a top-up depends on the desc passed now.
        if(existeRegistroTmpW && (cursor.getString(3).trim()).equals("AcumRecarga")){
            // Recarga
            esRecarga = true;
        } else {
            // Venta normal
            esRecarga = false;
        }

        if (existeRegistroTmpW) {
            //Obtener los valores a incrementar
            ftmpImpo = cursor.getFloat(4) + flPVenta;
            ftmpImpoValorado = cursor.getFloat(5)+ flPVentaInic;
            // Logistic units keep their stored value unless the row is a top-up, in which case
            // fPedidoLogis is added below.
            ftmpUndLog = cursor.getFloat(13);
            itmpUndEntrega = cursor.getInt(10) + iPedidoUD;

            if (esRecarga) {
                ftmpUndLog = ftmpUndLog + fPedidoLogis;
                sql = "UPDATE TmpW SET fcWDes = ?" +
                        ", fdWCanVen = " +
                        String.format(Locale.getDefault(), "%f", ftmpImpo).replace(",", ".") +
                        ", fdWCanDev = " +
                        String.format(Locale.getDefault(), "%f", ftmpImpoValorado).replace(",", ".") +
                        ", fiWUnd = " + String.format(Locale.getDefault(), "%d", itmpUndEntrega) +
                        ", fdWUndLog = " + String.format(Locale.getDefault(), "%f", ftmpUndLog).replace(",", ".") +
                        " WHERE TmpW.fcWCod = ? AND TmpW.fiWPrese = " +
                        String.format(Locale.getDefault(), "%03d", ind_presen);
            } else {
                sql = "UPDATE TmpW SET fcWDes = ?" +
                        ", fdWCanVen = " +
                        String.format(Locale.getDefault(), "%f", ftmpImpo).replace(",", ".") +
                        ", fdWCanDev = " +
                        String.format(Locale.getDefault(), "%f", ftmpImpoValorado).replace(",", ".") +
                        ", fiWUnd = " + String.format(Locale.getDefault(), "%d", itmpUndEntrega) +
                        " WHERE TmpW.fcWCod = ? AND TmpW.fiWPrese = " +
                        String.format(Locale.getDefault(), "%03d", ind_presen);
            }

            // Both UPDATE variants have two placeholders, bound as the new description for fcWDes
            // and then the code for the WHERE clause.
            bd.execSQL(sql, new Object[]{String.valueOf(desc), String.valueOf(db_CODIGO)});
        }// if
        cursor.close();
        // The insert runs only after the cursor is closed and only when the lookup found nothing,
        // so each call either updates or inserts, never both.
        if (!existeRegistroTmpW) {
            sql = "INSERT INTO TmpW(fiTmpW_Ind, fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv," +
                    "fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm) VALUES (" +
                    String.format(Locale.getDefault(), "%d", db_CodRep) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%03d", ind_presen) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%f", flPVenta).replace(",", ".") + "," +
                    String.format(Locale.getDefault(), "%f", flPVentaInic).replace(",", ".") + "," +
                    String.format(Locale.getDefault(), "%04d", Familia) + "," +
                    String.format(Locale.getDefault(), "%03d", subfa) + "," +
                    String.format(Locale.getDefault(), "%03d", division) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%f", fMultiplicador).replace(",", ".") + "," +
                    String.format(Locale.getDefault(), "%d", iPedidoUD) + "," +
                    String.format(Locale.getDefault(), "%f", fPedidoCom).replace(",", ".") + "," +
                    String.format(Locale.getDefault(), "%f", fPedidoLogis).replace(",", ".") + "," +
                    String.format(Locale.getDefault(), "%f", fPedidoAlma).replace(",", ".") + ")";
            // Binding order differs from the UPDATE: code, description, type, matching the
            // placeholders for fcWCod, fcWDes and fcWTip.
            bd.execSQL(sql, new Object[]{String.valueOf(db_CODIGO), String.valueOf(desc), String.valueOf(cCodTipo)});
        }
    }

    /**
     * Same merge as ActuW, but storage units (fdWUndAlm) are summed for every existing row, and
     * logistic units (fdWUndLog) only for an AcumRecarga row. When no row exists, a new one is
     * inserted with cod_resp as its index.
     */
    public void ActuW2(int cod_resp, String db_CODIGO2, int presen, String desc2,
                                 float imporpendV, float imporpendE, int Fam, int subf, int divi2, String
                                         cTip, float fMulti, int Pendiente, float Pendesc, float Pendlog, float
                                 Pendalm)  throws SQLException {

        String sql;
        Cursor cursor;
        boolean existe = false;

        sql = "SELECT * FROM TmpW WHERE TmpW.fcWCod  = ? " +
                "AND TmpW.fiWPrese = " + String.format(Locale.getDefault(), "%03d", presen);

        cursor = bd.rawQuery(sql, new String[]{String.valueOf(db_CODIGO2)});


        if (cursor.moveToFirst()) {
            // existe is set before branching, so the insert below is skipped whenever a row was
            // found, whichever UPDATE is built.
            existe = true;
            if ((cursor.getString(3).trim()).equals("AcumRecarga")) {
                //Obtener los valores a incrementar
                float tmpImpo = cursor.getFloat(4) + imporpendV;
                float tmpImpoValorado = cursor.getFloat(5)+ imporpendE;
                float tmpUndLog = cursor.getFloat(13);
                float tmpUndAlm = cursor.getFloat(14);
                int tmpUndEntrega = cursor.getInt(10) + Pendiente;

                //Se produce el incremento
                tmpUndLog = tmpUndLog + Pendlog;
                tmpUndAlm = tmpUndAlm + Pendalm;
                sql = "UPDATE TmpW SET fcWDes = ?" +
                        ", fdWCanVen = " +
                        String.format(Locale.getDefault(), "%f", tmpImpo).replace(",", ".") +
                        ", fdWCanDev = " +
                        String.format(Locale.getDefault(), "%f", tmpImpoValorado).replace(",",".") +
                        ", fiWUnd = " +
                        String.format(Locale.getDefault(), "%d", tmpUndEntrega) +
                        ", fdWUndLog = " +
                        String.format(Locale.getDefault(), "%f", tmpUndLog).replace(",", ".") +
                        ", fdWUndAlm = " +
                        String.format(Locale.getDefault(), "%f", tmpUndAlm).replace(",",".") +
                        " WHERE TmpW.fcWCod = ? AND TmpW.fiWPrese = " +
                        String.format(Locale.getDefault(), "%03d", presen);
            } else {
                //Obtener los valores a incrementar
                float tmpImpo = cursor.getFloat(4) + imporpendV;
                float tmpImpoValorado = cursor.getFloat(5) + imporpendE;
                // Outside a top-up row, the logistic units stay as stored, and only the storage
                // units join the summed values.
                float tmpUndAlm = cursor.getFloat(14) + Pendalm;
                int tmpUndEntrega = cursor.getInt(10) + Pendiente;

                sql = "UPDATE TmpW SET fcWDes = ?" +
                        ", fdWCanVen = " +
                        String.format(Locale.getDefault(), "%f", tmpImpo).replace(",", ".") +
                        ", fdWCanDev = " +
                        String.format(Locale.getDefault(), "%f", tmpImpoValorado).replace(",", ".") +
                        ", fiWUnd = " +
                        String.format(Locale.getDefault(), "%d", tmpUndEntrega) +
                        ", fdWUndAlm = " +
                        String.format(Locale.getDefault(), "%f", tmpUndAlm).replace(",", ".") +
                        " WHERE TmpW.fcWCod = ? AND TmpW.fiWPrese = " +
                        String.format(Locale.getDefault(), "%03d", presen);
            }
            // The new description replaces fcWDes in either branch; the code is bound second, for
            // the WHERE clause.
            bd.execSQL(sql, new Object[]{String.valueOf(desc2), String.valueOf(db_CODIGO2)});
        }
        cursor.close();

        if (!existe) {
            sql = "INSERT INTO TmpW(fiTmpW_Ind, fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv," +
                    "fcWTip, fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm) VALUES (" +
                    String.format(Locale.getDefault(), "%d", cod_resp) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%03d", presen) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%f", imporpendV).replace(",", ".") + "," +
                    String.format(Locale.getDefault(), "%f", imporpendE).replace(",", ".") + "," +
                    String.format(Locale.getDefault(), "%04d", Fam) + "," +
                    String.format(Locale.getDefault(), "%03d", subf) + "," +
                    String.format(Locale.getDefault(), "%03d", divi2) + "," +
                    "?," +
                    String.format(Locale.getDefault(), "%f", fMulti).replace(",", ".") + "," +
                    String.format(Locale.getDefault(), "%d", Pendiente) + "," +
                    String.format(Locale.getDefault(), "%f", Pendesc).replace(",", ".") + "," +
                    String.format(Locale.getDefault(), "%f", Pendlog).replace(",", ".") + "," +
                    String.format(Locale.getDefault(), "%f", Pendalm).replace(",", ".") + ")";
            // The insert stores the passed amounts as the starting totals; Pendesc fills the
            // commercial units column, which neither UPDATE above changes.
            bd.execSQL(sql, new Object[]{String.valueOf(db_CODIGO2), String.valueOf(desc2), String.valueOf(cTip)});
        }
    }
}
