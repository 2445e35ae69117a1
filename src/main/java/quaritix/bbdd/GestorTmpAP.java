/*
 * Manages the TmpAP work table: Acerado empties it, CargaDef copies the definition rows of one
 * grouping from AGPROMOSADEF into it, and ActualizaTmpAP inserts single rows. SumaCanLin and
 * SumaCanObliLin add up the fdTmpAPCan quantity of the rows for one line type and line number, the
 * second only for rows whose article meets a condition checked in VinClases or ARTICULOS. Text
 * values are bound as parameters, while numbers go into the SQL text, floats with a decimal dot.
 */
package quaritix.bbdd;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.Locale;

import quaritix.beans.MdShared;

public class GestorTmpAP {

    private SQLiteDatabase bd;
    /**
     * Used by ActualizaTmpAP to show insert errors as a Toast.
     */
    Activity activity;

    public GestorTmpAP(SQLiteDatabase bd, Activity activ) {
        this.bd = bd;
        activity = activ;
    }

    /**
     * Deletes every row of TmpAP; any error is printed and not passed to the caller.
     */
    public void Acerado() throws SQLException {
        try {
            this.bd.delete("TmpAP", null, null);
        } catch (Exception eParam) {
            eParam.printStackTrace();
        }
    }

    /**
     * Returns the largest fiTmpAP_ind plus one; on an empty table MAX gives NULL, which the cursor
     * reads as 0, so the first id is 1.
     */
    public int siguienteID() throws SQLException {

        int id = 0;
        Cursor mCursor = this.bd.rawQuery("SELECT MAX(fiTmpAP_ind) FROM TmpAP", null);
        if (mCursor.moveToFirst()) {
            id = mCursor.getInt(0);
            mCursor.close();
        }
        id += 1;
        return id;
    }

    /**
     * Copies every AGPROMOSADEF row whose trimmed FCAGPDFAGRUPACION equals cCodAgrup into TmpAP;
     * cCodAgrup itself is not trimmed, so a padded argument matches nothing.
     */
    public void CargaDef(String cCodAgrup) {

        String sql = "SELECT * FROM AGPROMOSADEF WHERE trim(FCAGPDFAGRUPACION) = ? ";
        Cursor mCursor = this.bd.rawQuery(sql, new String[]{cCodAgrup});

        // The transaction starts after the query has run, and all inserts share it, so the copy is
        // written whole or not at all.
        this.bd.beginTransaction();

        try {
            if (mCursor.moveToFirst()) {
                // n numbers the copied rows 1, 2, 3 on each call, independent of siguienteID and
                // of rows already in TmpAP.
                int n = 0;
                do {

                    n += 1;
                    // Source columns 2 to 9 map in order to type, line, Sul, code, Press, TiC,
                    // quantity and Sub; types 2 and 7 are bound trimmed, the code as read.
                    sql = "INSERT INTO TmpAP(fiTmpAP_ind, fcTmpAPTiL, fiTmpAPLin, fiTmpAPSul, fcTmpAPCod, fiTmpAPPress,  fcTmpAPTiC, fdTmpAPCan, fiTmpAPSub )"
                            + " VALUES (" + String.format(Locale.getDefault(), "%d", n)
                            + ",?"
                            + ","  + mCursor.getInt(3)
                            + ","  + mCursor.getInt(4)
                            + ",?"
                            + ","  + mCursor.getInt(6)
                            + ",?"
                            + "," + String.format(Locale.getDefault(), "%f", mCursor.getFloat(8)).replace(",", ".")
                            + ","   + mCursor.getInt(9)
                            + ")";

                    this.bd.execSQL(sql, new Object[]{mCursor.getString(2).trim(), mCursor.getString(5), mCursor.getString(7).trim()});

                    if (mCursor.getString(2).trim().equals("O"))
                    {
                    }

                } while (mCursor.moveToNext());

            }
            mCursor.close();
            // Success is marked only after the last insert, so endTransaction in finally commits;
            // if the loop throws, it rolls back.
            this.bd.setTransactionSuccessful();

        } catch (Exception parramcursor) {
            // An error stops the copy. Rows inserted before it are rolled back and the error is
            // passed to the caller.
            mCursor.close();
            throw new SQLException("CargaDef - " + parramcursor.getMessage(), parramcursor);
        } finally {
            this.bd.endTransaction();
        }

    }

    /**
     * Adds the quantity in column 7 of every row with the trimmed type and the line number, e.g.
     * rows with 2.0 and 3.5 give 5.5; no rows give 0.
     */
    public float SumaCanLin(String cTipoLin, int nLinea) {
        String sql = "SELECT * FROM TmpAP WHERE trim(fcTmpAPTiL) = ? AND fiTmpAPLin = " + nLinea ;
        Cursor mCursor = this.bd.rawQuery(sql, new String[]{cTipoLin.trim()});

        float CantidadLin = 0;
        try {
            if (mCursor.moveToFirst()) {
                do {
                    CantidadLin += mCursor.getFloat(7);

                } while (mCursor.moveToNext());
            }
            mCursor.close();
        } catch (Exception parramcursor) {
            // A read failure is swallowed and the sum reached so far is returned.
            mCursor.close();
        }

        return CantidadLin;
    }

    /**
     * Sums the quantity of rows of one type, line, trimmed code and nPressI that also meet the
     * condition named by cTipoObli against cValor; an unknown cTipoObli counts no row and gives 0.
     */
    public float SumaCanObliLin(String cTipoObli, String cTipoLin, int nLinea,  String cCodigo, int nPressI, String cValor, int nPresArt) {

        String sql = "SELECT * FROM TmpAP WHERE trim(fcTmpAPTiL) = ? AND fiTmpAPLin = " + nLinea +
                " AND trim(fcTmpAPCod) = ? AND fiTmpAPPress = " + nPressI;

        Cursor mCursor = this.bd.rawQuery(sql, new String[]{cTipoLin.trim(), cCodigo.trim()});
        float CantidadObli = 0;

        try {
            if (mCursor.moveToFirst()) {
                do {

                    boolean CumpleLos = false;
                    switch (cTipoObli) {
                        case "CLA":
                            // CLA: the row counts if VinClases has an ART entry linking its
                            // article code and presentation (columns 4 and 5) to class cValor.
                            sql = "SELECT * FROM VinClases WHERE fcVClaTipo = 'ART' AND trim(fcVClaClase) = ?" +
                                    " AND fcVClaCodigo = ? and fiVClaMas =" + mCursor.getInt(5);
                            Cursor mCursor2 = this.bd.rawQuery(sql, new String[]{cValor.trim(), mCursor.getString(4)});

                            CumpleLos = mCursor2.moveToFirst();
                            mCursor2.close();
                            break;
                        case "ART":
                            // ART: compares the trimmed article code and the presentation directly
                            // with cValor and nPresArt, with no further query.
                            CumpleLos = mCursor.getString(4).trim().equals(cValor.trim())
                                    && mCursor.getInt(5) == nPresArt;
                            break;
                        case "SEC":
                            // SEC, FAM, FAB, GRU and MAR each read one ARTICULOS field for the
                            // row's article and presentation and compare it with cValor converted
                            // by MdShared.StringToInteger; an article not found does not count.
                            sql = "SELECT fiArtSecc FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese =" + mCursor.getInt(5);
                            Cursor RegistroArt = this.bd.rawQuery(sql, new String[]{mCursor.getString(4)});
                            if (RegistroArt.moveToFirst()) {
                                if (RegistroArt.getInt(0) == MdShared.StringToInteger(cValor)) {
                                    CumpleLos = true;
                                }
                            }
                            RegistroArt.close();
                            break;
                        case "FAM":
                            sql = "SELECT fiArtFam FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese =" + mCursor.getInt(5);
                            RegistroArt = this.bd.rawQuery(sql, new String[]{mCursor.getString(4)});
                            if (RegistroArt.moveToFirst()) {
                                if (RegistroArt.getInt(0) == MdShared.StringToInteger(cValor)) {
                                    CumpleLos = true;
                                }
                            }
                            RegistroArt.close();
                            break;
                        case "FAB":
                            sql = "SELECT fiArtFab FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese =" + mCursor.getInt(5);
                            RegistroArt = this.bd.rawQuery(sql, new String[]{mCursor.getString(4)});
                            if (RegistroArt.moveToFirst()) {
                                if (RegistroArt.getInt(0) == MdShared.StringToInteger(cValor)) {
                                    CumpleLos = true;
                                }
                            }
                            RegistroArt.close();break;
                        case "GRU":
                            sql = "SELECT fiArtGru FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese =" + mCursor.getInt(5);
                            RegistroArt = this.bd.rawQuery(sql, new String[]{mCursor.getString(4)});
                            if (RegistroArt.moveToFirst()) {
                                if (RegistroArt.getInt(0) == MdShared.StringToInteger(cValor)) {
                                    CumpleLos = true;
                                }
                            }
                            RegistroArt.close();
                            break;
                        case "MAR":
                            sql = "SELECT fiArtMar FROM ARTICULOS WHERE fcArtCodigo= ? and fiArtPrese =" + mCursor.getInt(5);
                            RegistroArt = this.bd.rawQuery(sql, new String[]{mCursor.getString(4)});
                            if (RegistroArt.moveToFirst()) {
                                if (RegistroArt.getInt(0) == MdShared.StringToInteger(cValor)) {
                                    CumpleLos = true;
                                }
                            }
                            RegistroArt.close();
                            break;
                    }

                    if (CumpleLos) {
                        CantidadObli += mCursor.getFloat(7);
                    }

                } while (mCursor.moveToNext());
            } //if

            mCursor.close();
        } catch (Exception parramcursor) {
            // Errors, including those of the inner lookups, end the loop and return the partial
            // sum.
            mCursor.close();
        }

        return CantidadObli;
    }

    /**
     * Inserts one TmpAP row; the quantity gets a decimal dot, while Sub is written with Java's
     * float text, e.g. 3.0, into fiTmpAPSub.
     */
    public void ActualizaTmpAP(int Indice, String Tipo, int Linea, int Sul, String CodArt, int Press, String TipoCon, float Cantidad, float Sub) {
        try {

            String sql = "INSERT INTO TmpAP(fiTmpAP_ind, fcTmpAPTiL, fiTmpAPLin, fiTmpAPSul, fcTmpAPCod, fiTmpAPPress,  fcTmpAPTiC, fdTmpAPCan, fiTmpAPSub )"
                    + " VALUES (" + String.format(Locale.getDefault(), "%d", Indice)
                    + ",?"
                    + "," + Linea
                    + "," + Sul
                    + ",?"
                    + "," + Press
                    + ",?"
                    + "," + String.format(Locale.getDefault(), "%f", Cantidad).replace(",", ".")
                    + "," + Sub
                    + ")";
            this.bd.execSQL(sql, new Object[]{Tipo, CodArt, TipoCon});
        } catch (Exception e) {
            // Insert errors are shown as a short Toast and not passed to the caller.
            Toast.makeText(activity, "ActualizaTmpAP - " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
