package quaritix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment
		implements ArtiDialogFragment.onSubmitListener,
						  FinDialogoFragment.onSubmitListener,
						  DialogoEAN.onSubmitListener,
						  DialogoBarras.onSubmitListener,
						  WSComprobarExiPed.AsyncResponse {

    private SQLiteDatabase db;
    private General oGeneral;
    private int piApl10;
    private float pdCan07;
    private float pdAdi07;
	private float pdPre10;

	private void pLeeCanPreOfe10(float pdOfe, float pdCan) {

		String lcSQL;
		Cursor lTabOfe;
		int liApl = 0;
		float lnPre = 0;

		// Negative quantities are priced by their absolute value.
		if (pdCan < (float) 0.00) {
			pdCan = (float) 0.00 - pdCan;
		}
		// With a zero quantity nothing is read and piApl10 and pdPre10 keep their old values.
		if (pdCan != (float) 0.00) {
			try {
				lcSQL = "SELECT * FROM OfertasTab " +
						"WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(),"%03d", (int) pdOfe);
				lTabOfe = db.rawQuery(lcSQL, null);
				if (lTabOfe.moveToFirst()) { //has rows
					lnPre = 0;
					// Every row overwrites liApl. A row whose ten limits are all exceeded and
					// nonzero keeps the previous row's price, and lnPre is only reset before the
					// loop.
					do {
						liApl = lTabOfe.getInt(1);                    // Guarda tipo aplicación.
						// Primer tramo cuya cantidad no se supera (o sin límite) fija el precio.
						if ((pdCan <= lTabOfe.getFloat(2) ||
								lTabOfe.getFloat(2) == (float) 0.00)) {        // Cantidad 1
							lnPre = lTabOfe.getFloat(12);                    // Precio 1
						} else if ((pdCan <= lTabOfe.getFloat(3) ||
								lTabOfe.getFloat(3) == (float) 0.00)) {    // Cantidad 2
							lnPre = lTabOfe.getFloat(13);                // Precio 2
						} else if ((pdCan <= lTabOfe.getFloat(4) ||
								lTabOfe.getFloat(4) == (float) 0.00)) {    // Cantidad 3
							lnPre = lTabOfe.getFloat(14);            // Precio 3
						} else if ((pdCan <= lTabOfe.getFloat(5) ||
								lTabOfe.getFloat(5) == (float) 0.00)) {    // Cantidad 4
							lnPre = lTabOfe.getFloat(15);        // Precio 4
						} else if ((pdCan <= lTabOfe.getFloat(6) ||
								lTabOfe.getFloat(6) == (float) 0.00)) {    // Cantidad 5
							lnPre = lTabOfe.getFloat(16);    // Precio 5
						} else if ((pdCan <= lTabOfe.getFloat(7) ||
								lTabOfe.getFloat(7) == (float) 0.00)) {    // Cantidad 6
							lnPre = lTabOfe.getFloat(17); // Precio 6
						} else if ((pdCan <= lTabOfe.getFloat(8) ||
								lTabOfe.getFloat(8) == (float) 0.00)) {    // Cantidad 7
							lnPre = lTabOfe.getFloat(18); // Precio 7
						} else if ((pdCan <= lTabOfe.getFloat(9) ||
								lTabOfe.getFloat(9) == (float) 0.00)) {    // Cantidad 8
							lnPre = lTabOfe.getFloat(19); // Precio 8
						} else if ((pdCan <= lTabOfe.getFloat(10) ||
								lTabOfe.getFloat(10) == (float) 0.00)) {    // Cantidad 9
							lnPre = lTabOfe.getFloat(20); // Precio 9
						} else if ((pdCan <= lTabOfe.getFloat(11) ||
								lTabOfe.getFloat(11) == (float) 0.00)) {    // Cantidad 10
							lnPre = lTabOfe.getFloat(21); // Precio 10
						}
					} while (lTabOfe.moveToNext());
				}
				lTabOfe.close();
				// With no matching rows both fields are set to 0.
				piApl10 = liApl;
				pdPre10 = lnPre;
			} catch (Exception e) {
				Toast toast1 = Toast.makeText(getActivity(), "pLeeCanPreOfe10()  " + e.getMessage(), Toast.LENGTH_LONG);
				toast1.show();
			}
		}
	}

	private void pLeeCanProOfe07(String cPreOfe, String pcCodArt, float pdCan) {

		String lcSQL;
		Cursor lTabOfe;
		float lnCan = 0;
		float lnAdi = 0;

		if (pdCan < (float) 0.00) {
			pdCan = (float) 0.00 - pdCan;
		}
		try {
			// Any value other than "O" or "P", or a zero quantity, skips both lookups, so pdCan07
			// and pdAdi07 are reset to 0. pLeeCanPreOfe10 instead leaves its fields unchanged on
			// zero.
			if (cPreOfe.trim().equals("O") && pdCan != (float) 0.00) {
				// The seventh character of getPlus() selects whether the first 15 characters are
				// rebuilt with RPAD. getPlus() must be at least 7 characters long.
				if (oGeneral.getPlus().substring(6, 7).equals("1")) {
					pcCodArt = MdShared.RPAD(pcCodArt.substring(0, 15), 15) + pcCodArt.substring(15, pcCodArt.length());
				}
				lcSQL = "SELECT * FROM OfeTabProCan " +
						"WHERE OfeTabProCan.fcOfeTClave = ?";
				// The key is the first 85 characters plus 35 spaces, 120 in all. A code shorter
				// than 85 characters throws, and the exception is caught below without updating
				// the fields.
				lTabOfe = db.rawQuery(lcSQL, new String[]{pcCodArt.substring(0, 85) + MdShared.Repite(" ", 35)});
				if (lTabOfe.moveToFirst()) { //has rows
					// lnCan and lnAdi are not reset per row. Only a row whose first tier qualifies
					// overwrites them, so the last such row wins.
					do {
						// Tiers are climbed in order while the quantity reaches each threshold and
						// both threshold and extra are nonzero. The first failing tier stops the
						// climb. For thresholds 10, 20, 50 with extras 1, 3, 8, a quantity of 25
						// gives lnCan 20 and lnAdi 3.
						if (pdCan >= lTabOfe.getFloat(2) && lTabOfe.getFloat(2) != (float) 0.00 && lTabOfe.getFloat(12) != (float) 0.00) {
							lnCan = lTabOfe.getFloat(2);
							lnAdi = lTabOfe.getFloat(12);
							if (pdCan >= lTabOfe.getFloat(3) && lTabOfe.getFloat(3) != (float) 0.00 && lTabOfe.getFloat(13) != (float) 0.00) {
								lnCan = lTabOfe.getFloat(3);
								lnAdi = lTabOfe.getFloat(13);
								if (pdCan >= lTabOfe.getFloat(4) && lTabOfe.getFloat(4) != (float) 0.00 && lTabOfe.getFloat(14) != (float) 0.00) {
									lnCan = lTabOfe.getFloat(4);
									lnAdi = lTabOfe.getFloat(14);
									if (pdCan >= lTabOfe.getFloat(5) && lTabOfe.getFloat(5) != (float) 0.00 && lTabOfe.getFloat(15) != (float) 0.00) {
										lnCan = lTabOfe.getFloat(5);
										lnAdi = lTabOfe.getFloat(15);
										if (pdCan >= lTabOfe.getFloat(6) && lTabOfe.getFloat(6) != (float) 0.00 && lTabOfe.getFloat(16) != (float) 0.00) {
											lnCan = lTabOfe.getFloat(6);
											lnAdi = lTabOfe.getFloat(16);
											if (pdCan >= lTabOfe.getFloat(7) && lTabOfe.getFloat(7) != (float) 0.00 && lTabOfe.getFloat(17) != (float) 0.00) {
												lnCan = lTabOfe.getFloat(7);
												lnAdi = lTabOfe.getFloat(17);
												if (pdCan >= lTabOfe.getFloat(8) && lTabOfe.getFloat(8) != (float) 0.00 && lTabOfe.getFloat(18) != (float) 0.00) {
													lnCan = lTabOfe.getFloat(8);
													lnAdi = lTabOfe.getFloat(18);
													if (pdCan >= lTabOfe.getFloat(9) && lTabOfe.getFloat(9) != (float) 0.00 && lTabOfe.getFloat(19) != (float) 0.00) {
														lnCan = lTabOfe.getFloat(9);
														lnAdi = lTabOfe.getFloat(19);
														if (pdCan >= lTabOfe.getFloat(10) && lTabOfe.getFloat(10) != (float) 0.00 && lTabOfe.getFloat(20) != (float) 0.00) {
															lnCan = lTabOfe.getFloat(10);
															lnAdi = lTabOfe.getFloat(20);
															if (pdCan >= lTabOfe.getFloat(11) && lTabOfe.getFloat(11) != (float) 0.00 && lTabOfe.getFloat(21) != (float) 0.00) {
																lnCan = lTabOfe.getFloat(11);
																lnAdi = lTabOfe.getFloat(21);
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					} while (lTabOfe.moveToNext());
				}
				lTabOfe.close();
			}
			if (cPreOfe.trim().equals("P") && pdCan != (float) 0.00) {
				// Here the code is padded to 120 before the flag check. In the "O" branch the flag
				// rebuild is applied to the whole code first.
				String lcAux = pcCodArt.substring(0, 85);
				lcAux = lcAux + MdShared.Repite(" ", 120 - lcAux.length());
				if (oGeneral.getPlus().substring(6, 7).equals("1")) {
					lcAux = MdShared.RPAD(lcAux.substring(0, 15), 15) + lcAux.substring(15, lcAux.length());
				}
				lcSQL = "SELECT * FROM PrxTabProCan " +
						"WHERE PrxTabProCan.fcPrxTClave = ?";
				lTabOfe = db.rawQuery(lcSQL, new String[]{lcAux});
				if (lTabOfe.moveToFirst()) { //has rows
					do {
						if (pdCan >= lTabOfe.getFloat(2) && lTabOfe.getFloat(2) != (float) 0.00 && lTabOfe.getFloat(12) != (float) 0.00) {
							lnCan = lTabOfe.getFloat(2);
							lnAdi = lTabOfe.getFloat(12);
							if (pdCan >= lTabOfe.getFloat(3) && lTabOfe.getFloat(3) != (float) 0.00 && lTabOfe.getFloat(13) != (float) 0.00) {
								lnCan = lTabOfe.getFloat(3);
								lnAdi = lTabOfe.getFloat(13);
								if (pdCan >= lTabOfe.getFloat(4) && lTabOfe.getFloat(4) != (float) 0.00 && lTabOfe.getFloat(14) != (float) 0.00) {
									lnCan = lTabOfe.getFloat(4);
									lnAdi = lTabOfe.getFloat(14);
									if (pdCan >= lTabOfe.getFloat(5) && lTabOfe.getFloat(5) != (float) 0.00 && lTabOfe.getFloat(15) != (float) 0.00) {
										lnCan = lTabOfe.getFloat(5);
										lnAdi = lTabOfe.getFloat(15);
										if (pdCan >= lTabOfe.getFloat(6) && lTabOfe.getFloat(6) != (float) 0.00 && lTabOfe.getFloat(16) != (float) 0.00) {
											lnCan = lTabOfe.getFloat(6);
											lnAdi = lTabOfe.getFloat(16);
											if (pdCan >= lTabOfe.getFloat(7) && lTabOfe.getFloat(7) != (float) 0.00 && lTabOfe.getFloat(17) != (float) 0.00) {
												lnCan = lTabOfe.getFloat(7);
												lnAdi = lTabOfe.getFloat(17);
												if (pdCan >= lTabOfe.getFloat(8) && lTabOfe.getFloat(8) != (float) 0.00 && lTabOfe.getFloat(18) != (float) 0.00) {
													lnCan = lTabOfe.getFloat(8);
													lnAdi = lTabOfe.getFloat(18);
													if (pdCan >= lTabOfe.getFloat(9) && lTabOfe.getFloat(9) != (float) 0.00 && lTabOfe.getFloat(19) != (float) 0.00) {
														lnCan = lTabOfe.getFloat(9);
														lnAdi = lTabOfe.getFloat(19);
														if (pdCan >= lTabOfe.getFloat(10) && lTabOfe.getFloat(10) != (float) 0.00 && lTabOfe.getFloat(20) != (float) 0.00) {
															lnCan = lTabOfe.getFloat(10);
															lnAdi = lTabOfe.getFloat(20);
															if (pdCan >= lTabOfe.getFloat(11) && lTabOfe.getFloat(11) != (float) 0.00 && lTabOfe.getFloat(21) != (float) 0.00) {
																lnCan = lTabOfe.getFloat(11);
																lnAdi = lTabOfe.getFloat(21);
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					} while (lTabOfe.moveToNext());
				}
				lTabOfe.close();
			}

			pdCan07 = lnCan;
			pdAdi07 = lnAdi;
		} catch (Exception e) {
			Toast toast1 = Toast.makeText(getActivity(), "pLeeCanProOfe07()  " + e.getMessage(), Toast.LENGTH_LONG);
			toast1.show();
		}
	}
}
