package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import quaritix.beans.General;
import quaritix.beans.MdShared;

/*
 * Looks up offer prices and quantity-based offer amounts in the database and stores the
 * results in the class fields.
 */
public class FrmTotales extends Activity {

    private SQLiteDatabase db;

    private General oGeneral;

    /**
     * piApl10 and pdPre10 are written only by pLeeCanPreOfe10. pdCan07 and pdAdi07 are written
     * only by pLeeCanProOfe07.
     */
    private int piApl10 = 0;
    private float pdCan07 = 0;
    private float pdAdi07 = 0;
    private float pdPre10 = 0;

    /**
     * Picks a price per row from OfertasTab for offer pdOfe and quantity pdCan. When the quantity
     * is zero, piApl10 and pdPre10 are left untouched. Otherwise both are overwritten, with 0 when
     * no row is found.
     */
    private void pLeeCanPreOfe10(float pdOfe, float pdCan) {
        float pdPre = 0;
        int piAux = 0;

        // The sign is dropped so that a negative quantity uses the same tiers as its positive
        // value.
        if (pdCan < 0)
            pdCan = 0 - pdCan;

        if (pdCan!=0) {
            // The offer number is truncated to int and zero padded to three digits, so 7.9 looks
            // up "007".
            String lsSql = "SELECT * FROM OfertasTab" +
                    " WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", (int) pdOfe);
            Cursor oCurOfe10 = db.rawQuery(lsSql, null);
            if (oCurOfe10.moveToFirst()) {
                do {
                    // Every row overwrites piAux, so after the loop it holds column 1 of the last
                    // row. A row whose quantity passes all ten nonzero thresholds assigns no price
                    // and keeps the price from the row before.
                    piAux = oCurOfe10.getInt(1);
                    // Price of the first tier whose quantity threshold is not reached (or is empty)
                    if (pdCan < oCurOfe10.getFloat(2) || oCurOfe10.getFloat(2) == 0) pdPre = oCurOfe10.getFloat(12);
                    else if (pdCan < oCurOfe10.getFloat(3) || oCurOfe10.getFloat(3) == 0) pdPre = oCurOfe10.getFloat(13);
                    else if (pdCan < oCurOfe10.getFloat(4) || oCurOfe10.getFloat(4) == 0) pdPre = oCurOfe10.getFloat(14);
                    else if (pdCan < oCurOfe10.getFloat(5) || oCurOfe10.getFloat(5) == 0) pdPre = oCurOfe10.getFloat(15);
                    else if (pdCan < oCurOfe10.getFloat(6) || oCurOfe10.getFloat(6) == 0) pdPre = oCurOfe10.getFloat(16);
                    else if (pdCan < oCurOfe10.getFloat(7) || oCurOfe10.getFloat(7) == 0) pdPre = oCurOfe10.getFloat(17);
                    else if (pdCan < oCurOfe10.getFloat(8) || oCurOfe10.getFloat(8) == 0) pdPre = oCurOfe10.getFloat(18);
                    else if (pdCan < oCurOfe10.getFloat(9) || oCurOfe10.getFloat(9) == 0) pdPre = oCurOfe10.getFloat(19);
                    else if (pdCan < oCurOfe10.getFloat(10) || oCurOfe10.getFloat(10) == 0) pdPre = oCurOfe10.getFloat(20);
                    else if (pdCan < oCurOfe10.getFloat(11) || oCurOfe10.getFloat(11) == 0) pdPre = oCurOfe10.getFloat(21);
                } while (oCurOfe10.moveToNext());
            }
            oCurOfe10.close();
            // With no rows, both fields get 0.
            piApl10 = piAux;
            pdPre10 = pdPre;
        }
    }

    /**
     * Sets pdCan07 and pdAdi07 from the quantity tiers of key psCve. Type "O" reads OfeTabProCan
     * and type "P" reads PrxTabProCan. Any other type, or a zero quantity, writes 0 to both
     * fields.
     */
    private void pLeeCanProOfe07(String psTipo, String psCve, float pdCan) {
        String lsSql;
        float pdPre = 0;
        float pdAdi = 0;

        if (pdCan < 0)
            pdCan = 0 - pdCan;

        // psCve must have at least 85 characters and getPlus() at least 7, or substring throws.
        if (psTipo.trim().equals("O") && pdCan!=0) {
            // When the seventh character of getPlus() is "1", the first 15 characters pass through
            // MdShared.RPAD before the key is cut to 85.
            if (oGeneral.getPlus().substring(6, 7).equals("1"))
                psCve = MdShared.RPAD(psCve.substring(0, 15), 15) + psCve.substring(15, psCve.length());
            lsSql = "SELECT * FROM OfeTabProCan" +
                    " WHERE OfeTabProCan.fcOfeTClave = ?";
            // The key is bound as a parameter: its first 85 characters plus Repite(" ", 35). The
            // "P" branch builds the same shape with 120 - length.
            Cursor oCurOfe = db.rawQuery(lsSql, new String[]{psCve.substring(0, 85) + MdShared.Repite(" ", 35)});
            if (oCurOfe.moveToFirst()) {
                do {
                    // Tiers are nested. Tier k counts only if every lower tier was reached and its
                    // threshold and amount are both nonzero, so the first zero or unreached tier
                    // stops the climb. pdPre receives the threshold itself, not an amount.
                    // Example: thresholds 10, 20, 0 with amounts 1, 2. Quantity 25 gives 20 and 2,
                    // while quantity 5 keeps the earlier values. A later row overwrites only when
                    // its first tier is reached.
                    if (pdCan >= oCurOfe.getFloat(2) && oCurOfe.getFloat(2) != 0 && oCurOfe.getFloat(12) != 0) {
                        pdPre = oCurOfe.getFloat(2);
                        pdAdi = oCurOfe.getFloat(12);
                        if (pdCan >= oCurOfe.getFloat(3) && oCurOfe.getFloat(3) != 0 && oCurOfe.getFloat(13) != 0) {
                            pdPre = oCurOfe.getFloat(3);
                            pdAdi = oCurOfe.getFloat(13);
                            if (pdCan >= oCurOfe.getFloat(4) && oCurOfe.getFloat(4) != 0 && oCurOfe.getFloat(14) != 0) {
                                pdPre = oCurOfe.getFloat(4);
                                pdAdi = oCurOfe.getFloat(14);
                                if (pdCan >= oCurOfe.getFloat(5) && oCurOfe.getFloat(5) != 0 && oCurOfe.getFloat(15) != 0) {
                                    pdPre = oCurOfe.getFloat(5);
                                    pdAdi = oCurOfe.getFloat(15);
                                    if (pdCan >= oCurOfe.getFloat(6) && oCurOfe.getFloat(6) != 0 && oCurOfe.getFloat(16) != 0) {
                                        pdPre = oCurOfe.getFloat(6);
                                        pdAdi = oCurOfe.getFloat(16);
                                        if (pdCan >= oCurOfe.getFloat(7) && oCurOfe.getFloat(7) != 0 && oCurOfe.getFloat(17) != 0) {
                                            pdPre = oCurOfe.getFloat(7);
                                            pdAdi = oCurOfe.getFloat(17);
                                            if (pdCan >= oCurOfe.getFloat(8) && oCurOfe.getFloat(8) != 0 && oCurOfe.getFloat(18) != 0) {
                                                pdPre = oCurOfe.getFloat(8);
                                                pdAdi = oCurOfe.getFloat(18);
                                                if (pdCan >= oCurOfe.getFloat(9) && oCurOfe.getFloat(9) != 0 && oCurOfe.getFloat(19) != 0) {
                                                    pdPre = oCurOfe.getFloat(9);
                                                    pdAdi = oCurOfe.getFloat(19);
                                                    if (pdCan >= oCurOfe.getFloat(10) && oCurOfe.getFloat(10) != 0 && oCurOfe.getFloat(20) != 0) {
                                                        pdPre = oCurOfe.getFloat(10);
                                                        pdAdi = oCurOfe.getFloat(20);
                                                        if (pdCan >= oCurOfe.getFloat(11) && oCurOfe.getFloat(11) != 0 && oCurOfe.getFloat(21) != 0) {
                                                            pdPre = oCurOfe.getFloat(11);
                                                            pdAdi = oCurOfe.getFloat(21);
                                                        }//if..((pdCan>=oCurOfe.getFloat(11)&&oCurOfe.getFloat(11)!=0)
                                                    }//if..((pdCan>=oCurOfe.getFloat(10)&&oCurOfe.getFloat(10)!=0)
                                                }//if..((pdCan>=oCurOfe.getFloat(9)&&oCurOfe.getFloat(9)!=0)
                                            }//if..((pdCan>=oCurOfe.getFloat(8)&&oCurOfe.getFloat(8)!=0)
                                        }//if..((pdCan>=oCurOfe.getFloat(7)&&oCurOfe.getFloat(7)!=0)
                                    }//if..((pdCan>=oCurOfe.getFloat(6)&&oCurOfe.getFloat(6)!=0)
                                }//if..((pdCan>=oCurOfe.getFloat(5)&&oCurOfe.getFloat(5)!=0)
                            }//if..((pdCan>=oCurOfe.getFloat(4)&&oCurOfe.getFloat(4)!=0)
                        }//if..((pdCan>=oCurOfe.getFloat(3)&&oCurOfe.getFloat(3)!=0)
                    }//IF
                } while (oCurOfe.moveToNext());
            }
            else{
                pdPre = 0;
                pdAdi = 0;
            }
            oCurOfe.close();
        }//IF
        else{
            // For type "P" this branch is what zeroes pdPre and pdAdi before the second lookup.
            // Without it, a key with no rows would write stale values.
            pdPre = 0;
            pdAdi = 0;
        }
        if (psTipo.trim().equals("P") &&  pdCan!=0) {
            // Here the key is cut and padded before the Plus adjustment, the reverse of the order
            // in the "O" branch.
            psCve = psCve.substring(0, 85);
            psCve += MdShared.Repite(" ", 120 - psCve.length());
            if (oGeneral.getPlus().substring(6, 7).equals("1"))
                psCve = MdShared.RPAD(psCve.substring(0, 15), 15) + psCve.substring(15, psCve.length());
            lsSql = "SELECT * FROM PrxTabProCan" +
                    " WHERE PrxTabProCan.fcPrxTClave = ?";
            Cursor oCurOfe = db.rawQuery(lsSql, new String[]{psCve});
            if (oCurOfe.moveToFirst()) {
                do {
                    if (pdCan >= oCurOfe.getFloat(2) && oCurOfe.getFloat(2) != 0 && oCurOfe.getFloat(12) != 0) {
                        pdPre = oCurOfe.getFloat(2);
                        pdAdi = oCurOfe.getFloat(12);
                        if (pdCan >= oCurOfe.getFloat(3) && oCurOfe.getFloat(3) != 0 && oCurOfe.getFloat(13) != 0) {
                            pdPre = oCurOfe.getFloat(3);
                            pdAdi = oCurOfe.getFloat(13);
                            if (pdCan >= oCurOfe.getFloat(4) && oCurOfe.getFloat(4) != 0 && oCurOfe.getFloat(14) != 0) {
                                pdPre = oCurOfe.getFloat(4);
                                pdAdi = oCurOfe.getFloat(14);
                                if (pdCan >= oCurOfe.getFloat(5) && oCurOfe.getFloat(5) != 0 && oCurOfe.getFloat(15) != 0) {
                                    pdPre = oCurOfe.getFloat(5);
                                    pdAdi = oCurOfe.getFloat(15);
                                    if (pdCan >= oCurOfe.getFloat(6) && oCurOfe.getFloat(6) != 0 && oCurOfe.getFloat(16) != 0) {
                                        pdPre = oCurOfe.getFloat(6);
                                        pdAdi = oCurOfe.getFloat(16);
                                        if (pdCan >= oCurOfe.getFloat(7) && oCurOfe.getFloat(7) != 0 && oCurOfe.getFloat(17) != 0) {
                                            pdPre = oCurOfe.getFloat(7);
                                            pdAdi = oCurOfe.getFloat(17);
                                            if (pdCan >= oCurOfe.getFloat(8) && oCurOfe.getFloat(8) != 0 && oCurOfe.getFloat(18) != 0) {
                                                pdPre = oCurOfe.getFloat(8);
                                                pdAdi = oCurOfe.getFloat(18);
                                                if (pdCan >= oCurOfe.getFloat(9) && oCurOfe.getFloat(9) != 0 && oCurOfe.getFloat(19) != 0) {
                                                    pdPre = oCurOfe.getFloat(9);
                                                    pdAdi = oCurOfe.getFloat(19);
                                                    if (pdCan >= oCurOfe.getFloat(10) && oCurOfe.getFloat(10) != 0 && oCurOfe.getFloat(20) != 0) {
                                                        pdPre = oCurOfe.getFloat(10);
                                                        pdAdi = oCurOfe.getFloat(20);
                                                        if (pdCan >= oCurOfe.getFloat(11) && oCurOfe.getFloat(11) != 0 && oCurOfe.getFloat(21) != 0) {
                                                            pdPre = oCurOfe.getFloat(11);
                                                            pdAdi = oCurOfe.getFloat(21);
                                                        }//if..((pdCan>=oCurOfe.getFloat(11)&&oCurOfe.getFloat(11)!=0)
                                                    }//if..((pdCan>=oCurOfe.getFloat(10)&&oCurOfe.getFloat(10)!=0)
                                                }//if..((pdCan>=oCurOfe.getFloat(9)&&oCurOfe.getFloat(9)!=0)
                                            }//if..((pdCan>=oCurOfe.getFloat(8)&&oCurOfe.getFloat(8)!=0)
                                        }//if..((pdCan>=oCurOfe.getFloat(7)&&oCurOfe.getFloat(7)!=0)
                                    }//if..((pdCan>=oCurOfe.getFloat(6)&&oCurOfe.getFloat(6)!=0)
                                }//if..((pdCan>=oCurOfe.getFloat(5)&&oCurOfe.getFloat(5)!=0)
                            }//if..((pdCan>=oCurOfe.getFloat(4)&&oCurOfe.getFloat(4)!=0)
                        }//if..((pdCan>=oCurOfe.getFloat(3)&&oCurOfe.getFloat(3)!=0)
                    }//if..((pdCan>=oCurOfe.getFloat(2)&&oCurOfe.getFloat(2)!=0)
                } while (oCurOfe.moveToNext());
            } //IF
            oCurOfe.close();
        }//IF

        // Both fields are written on every call, unlike pLeeCanPreOfe10, which skips zero
        // quantities.
        pdCan07 = pdPre;
        pdAdi07 =  pdAdi;
    }
}
