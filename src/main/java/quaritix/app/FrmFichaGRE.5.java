package quaritix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
    private static String pcFichaCriterioTxt;
    private SQLiteDatabase db;
    private String pcFam, pcCli, pcPress, pcArt, pcFilaPulsada;
    private String[][] pcMatrizCaducidad;
    private String[][] pcMatrizCaducidadCant;
    String pcPrimeraFamilia;
    private int piDeciCan, piDE;
    TableLayout tabCabFija, tabCabScroll, tabLinFija, tabLinScroll;
    private TableRow.LayoutParams wrapWrapTableRowParams;
    private int[] tabLinFijaWidths = {30, 7};
    private int fixedHeaderHeight = 80;
    private final String[] pcDDMM = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    int piNumFila = 1;
    private boolean plNotaE = false;
    boolean plFichaModifica, plAmarillo;
    private String pcProvNota;
	
	private void GrabaCantidad(float fCan) {
		// Busca si ya hay cantidad en esta referencia
		Cursor cPMPR = db.rawQuery(
				"SELECT fdTmpFCan FROM TmpFicha "
				+ "WHERE tmpFicha.fcTmpFArt = ?"
				+ " AND tmpFicha.fiTmpFPress = "
				+ pcPress, new String[] {String.valueOf(pcArt)});
		boolean lFind = false;
		float fPRCan = 0;
		if (cPMPR.moveToFirst()) {
			// In modify mode the stored quantity is ignored, so the new value replaces it instead
			// of being added to it.
			if (plFichaModifica)
				fPRCan = 0;
			else
				fPRCan = cPMPR.getFloat(0);
			cPMPR.close();
			lFind = true;
		}
		String pcDireSQL;
		if (lFind) {
			// Cantidad anterior más actual
			if (!plFichaModifica) {
				fCan = fCan + fPRCan;
			}
			pcDireSQL = "UPDATE TmpFicha SET fdTmpFCan = "
					+ FloatToString(fCan, piDeciCan)
					+ " WHERE  fcTmpFArt = ?"
					+ " AND fiTmpFPress = " + pcPress;
		} else {
			// Coge el índice máximo para el nuevo registro (1 si no hay ninguno)
			cPMPR = db.rawQuery(
					"SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);
			int piIndiceM = 0;
			if (cPMPR.moveToFirst()) {
				piIndiceM = cPMPR.getInt(0);
				if (piIndiceM == 0)
					piIndiceM = 1;
				cPMPR.close();
			}
			pcDireSQL = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan) "
					+ "VALUES ("
					+ String.format(Locale.getDefault(), "%d", piIndiceM)
					+ ","
					+ "?"
					+ ","
					+ String.format(Locale.getDefault(), "%03d",
							StringToInteger(pcPress)) + ","
					+ FloatToString(0, 2) + "," + FloatToString(0, 2)
					+ "," + FloatToString(0, 2) + ","
					+ FloatToString(0, 2) + ","
					+ FloatToString(0, 2) + "," + FloatToString(fCan, piDeciCan)
					+ ")";
		}
		// Both statements have a single placeholder, for the article code, so one argument array
		// serves either branch.
		db.execSQL(pcDireSQL, new Object[] {String.valueOf(pcArt)});
		int liMax = tabLinFija.getChildCount();
		TableRow tr;
		TextView tv;
		int i;
		int j;
		for (i = 0; i < liMax; i++) {
			// pcFilaPulsada is 1-based, while child indexes start at 0.
			if (i == (StringToInteger(pcFilaPulsada) - 1)) {
				tr = (TableRow) tabLinFija.getChildAt(i);
				for (j = 0; j < tr.getChildCount(); j++) {
					// Cell 3 is the HOY column set up by CargaCABFIJA.
					if (j == 3) {
						tv = (TextView) tr.getChildAt(j);
						tv.setText(fFormataCan(fCan, 4, piDeciCan));
						break;
					}
				}
			}
		}

	}

	private void PintarVista(String pcCod, int piOp,
			int piTipoPulsacion)
	{
		// pcFilaPulsada must hold a whole number here, because the family rows below it are
		// located from this value.
		int liFPulsada = Integer.valueOf(pcFilaPulsada);
		
		String pcDire= "";
		if (plNotaE)
			pcDire = "SELECT COUNT(*) FROM ("
					+ "SELECT DISTINCT FichaGREN.fcChagNArt FROM FichaGREN "
					+ " WHERE FichaGREN.fcChagNCli = ? "
					+ " AND FichaGREN.fiChagNDE = "
					+ String.format(Locale.getDefault(), "%03d", piDE)
					+ " AND FichaGREN.fiChagNFam = " + pcCod
					+ " AND TRIM(FichaGREN.fcChagNArt) <> '' "
					+ ")";
		else
			pcDire = "SELECT COUNT(*) FROM   (SELECT DISTINCT FichaGRE.fcChagArt "
					+ "from FichaGRE "
					+ "WHERE FichaGRE.fcChagCli = ? "
					+  "AND FichaGRE.fiChagDE = "
					+ String.format(Locale.getDefault(), "%03d", piDE)
					+ " AND FichaGRE.fiChagFam = " + pcCod
					+ " AND TRIM(FichaGRE.fcChagArt) <> '' )";

		// Counts the distinct non-blank articles of family pcCod for this client and DE. It reads
		// the note tables when plNotaE is set. These are the rows that sit right under the pressed
		// row.
		Cursor cFic = db.rawQuery(pcDire, new String[] {String.valueOf(pcCli)});
		int liNRFic = 0;
		if (cFic.moveToFirst()) {
			liNRFic = cFic.getInt(0);
			cFic.close();
		}

		View tr;
		int liMax = tabLinFija.getChildCount();
		
		int i;
		int j;
		int liNLin;
		ViewGroup vg2;
		TextView vv;
		for (i = 0; i < liMax; i++) {
			tr = tabLinFija.getChildAt(i);
			liNLin = Integer.valueOf(tr.getTag().toString());
			// Rows are matched by their tag, not their position. With the pressed row 5 and 3
			// articles, tags 6 to 8 are shown when piOp is 2 and hidden otherwise.
			if ((liNLin > liFPulsada)
					&& (liNLin <= liFPulsada
							+ liNRFic)) {
				if (piOp == 2)
				{
					tr.setVisibility(View.VISIBLE);
					vg2 = (ViewGroup) tr;
					for (j = 0; j < vg2.getChildCount(); j++) {
						// Cell 3 is the HOY column and keeps its own background. The other cells
						// take the colour of the first non-"0" marker found among the row's 26
						// entries.
						if (j != 3) {
							vv = (TextView) vg2.getChildAt(j);
							vv.setBackgroundResource(R.drawable.celda_articulo);
							for (int k=0;k<26;k++){
								if (!pcMatrizCaducidad[liNLin][k].equals("0")){
									if (pcMatrizCaducidad[liNLin][k].equals("1")){
										vv.setBackgroundResource(R.drawable.celda_articulocad);
										}
									if (pcMatrizCaducidad[liNLin][k].equals("2")&&plAmarillo){
										vv.setBackgroundResource(R.drawable.celda_articulocasicad);
									}
									break;
								}
								}
							
						} else {
							vv = (TextView) vg2.getChildAt(j);
							vv.setBackgroundResource(R.drawable.celda_hoy);
						}
					}
				} else {
					tr.setVisibility(View.GONE);
				}
			} else {
				vg2 = (ViewGroup) tr;
				for (j = 0; j < vg2.getChildCount(); j++) {
					if (j != 3) {
						vv = (TextView) vg2.getChildAt(j);
						vv.setBackgroundResource(R.drawable.celda_familia);
						for (int k=0;k<26;k++){
							if (!pcMatrizCaducidad[liNLin][k].equals("0")){
								if (pcMatrizCaducidad[liNLin][k].equals("1")){
									vv.setBackgroundResource(R.drawable.celda_familiacad);
									}
								if (pcMatrizCaducidad[liNLin][k].equals("2")&&plAmarillo){
									vv.setBackgroundResource(R.drawable.celda_articulocasicad);
								}
								break;
							}

							}
						
					} else {
						vv = (TextView) vg2.getChildAt(j);
						vv.setBackgroundResource(R.drawable.celda_hoy);
					}
				}
			}
		}

		liMax = tabLinScroll.getChildCount();
		for (i = 0; i < liMax; i++) {
			tr = tabLinScroll.getChildAt(i);
			// In the scrolling table, cell j maps to marker column j+1, so the first date column
			// reads entry 1.
			liNLin = (int) tr.getTag();
			if ((liNLin > liFPulsada)
					&& (liNLin <= liFPulsada
							+ liNRFic)) {
				if (piOp == 2)
				{
					tr.setVisibility(View.VISIBLE);
					vg2 = (ViewGroup) tr;
					for (j = 0; j < vg2.getChildCount(); j++) {
						vv = (TextView) vg2.getChildAt(j);
						vv.setBackgroundResource(R.drawable.celda_articulo);
						if (pcMatrizCaducidad[liNLin][j+1].equals("1")){vv.setBackgroundResource(R.drawable.celda_articulocad);}
						if (pcMatrizCaducidad[liNLin][j+1].equals("2")&&plAmarillo){
							vv.setBackgroundResource(R.drawable.celda_articulocasicad);
							}
					}
				} else {
					tr.setVisibility(View.GONE);
				}
			} else {
				vg2 = (ViewGroup) tr;
				for (j = 0; j < vg2.getChildCount(); j++) {
					vv = (TextView) vg2.getChildAt(j);
					vv.setBackgroundResource(R.drawable.celda_familia);
					if (pcMatrizCaducidad[liNLin][j+1].equals("1")){vv.setBackgroundResource(R.drawable.celda_familiacad);}
					if (pcMatrizCaducidad[liNLin][j+1].equals("2")&&plAmarillo){vv.setBackgroundResource(R.drawable.celda_articulocasicad);}
				}
			}
		}

	}

	private boolean CargaFicha() {
		// CABECERA DE LA FICHA
		if (!CargaCABFIJA())
			return false;
		if (!CargaCABSCROLL())
			return false;
		if (!CargaCUERPO())
			return false;
		// PintarVista parses pcFilaPulsada, so it must be set first.
		pcFilaPulsada = "1";
		// Markers are rewritten before painting, because PintarVista colours cells from them.
		TestCaducados();
		// piOp 0 hides the article rows of the first family.
		PintarVista(pcPrimeraFamilia, 0, 1);
		return true;
	}

			// Marca cada fila como caducada o casi caducada según sus primeras cantidades
			private void TestCaducados(){
				int Desde=0;
				for (int i=1;i<piNumFila;i++){
					int Num=0;
					boolean Cad=false;
					boolean Cas=false;
					boolean Si=false;
					for (int j=1;j<26;j++){
						String pcCompara=pcMatrizCaducidadCant[i][j];
					if (pcCompara.contains("*")){pcCompara=pcCompara.substring(0,pcCompara.indexOf("*"));}
					if ((!pcCompara.trim().equals(""))&&(!pcCompara.trim().equals("0"))){
						Num=Num+1;
						if (pcMatrizCaducidad[i][j].equals("1")) {
							if (Num==1) {
								Cad = true;
								Si=true;

							}
							if (Num == 2) {
								pcMatrizCaducidad[i][j] = "2";
								Desde = j+1;
								Cas = true;
								Si = true;
						}
							if (Num>2){pcMatrizCaducidad[i][j]="0";}

					}
					if (Si){
						break;
						}
					}}
					if (Cad){
						for (int j=1;j<26;j++){
							pcMatrizCaducidad[i][j]="1";
						}
						}
					if (Cas){
						for (int j=Desde;j<26;j++) {
							pcMatrizCaducidad[i][j] = "0";
						}
					}

					}


			}





	private void LimpiarFicha() {
		// Limpia totalmente la ficha
		tabCabFija.removeAllViews();
		tabCabScroll.removeAllViews();
		tabLinFija.removeAllViews();
		tabLinScroll.removeAllViews();
		AceraFamilias();
		pcFam = "";
	}

	/**
	 * Cell order Cod, Press, criterion, HOY fixes HOY at index 3, which other methods rely on. Any
	 * failure is shown as a toast and returns false, which stops CargaFicha.
	 */
	private boolean CargaCABFIJA() {
		// Carga la cabecera fija de la ficha
		try {
			final TableRow tr = new TableRow(getActivity());
			tr.setLayoutParams(wrapWrapTableRowParams);
			tr.setGravity(Gravity.CENTER);
			TextView v = makeTableRowWithText("HF", 0, "Cod",	tabLinFijaWidths[1], fixedHeaderHeight);
			tr.addView(v);
			v = makeTableRowWithText("HF", 0, "Press",tabLinFijaWidths[1], fixedHeaderHeight);
			tr.addView(v);
			v = makeTableRowWithText("HF",
					0, pcFichaCriterioTxt, tabLinFijaWidths[0],
					fixedHeaderHeight);
			tr.addView(v);
			v = makeTableRowWithText("HS",4, "HOY",tabLinFijaWidths[1], fixedHeaderHeight);
			tr.addView(v);
			tr.setBackgroundResource(R.drawable.celda_cabecera);
			tabCabFija.addView(tr);
			return true;
		} catch (Exception E) {
			Toast.makeText(getActivity(), E.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

	private boolean CargaCABSCROLL() {
		// Carga la cabecera desplazable de la ficha

		try {
			final TableRow tr = new TableRow(getActivity());
			tr.setLayoutParams(wrapWrapTableRowParams);
			tr.setGravity(Gravity.CENTER);

			String pcFecha;
			int liNfila = 1;
			String pcDire= "";
			String[] pcArgs;
			if (plNotaE) {
				pcDire = "SELECT fcChacNDia "
						+ "FROM FichaCabN "
						+ " WHERE FichaCabN.fcChacNCli = ? "
						+ " AND FichaCabN.fiChacNDE = "
						+ String.format(Locale.getDefault(), "%03d", piDE)
						+ " AND FichaCabN.fcChacNProv "
						+ " = ? "
						+
						" ORDER BY FichaCabN.fcChacNDia DESC";
				pcArgs = new String[] {String.valueOf(pcCli), String.valueOf(pcProvNota)};
			} else {
				pcDire = "SELECT fcChacDia "
						+ "FROM FichaCab "
						+ "WHERE FichaCab.fcChacCli = ? "
						+ "AND FichaCab.fiChacDE = " + String.format(Locale.getDefault(), "%03d", piDE)
						+ " ORDER BY FichaCab.fcChacDia DESC";
				pcArgs = new String[] {String.valueOf(pcCli)};
			}

			Cursor cLinFic = db.rawQuery(pcDire, pcArgs);

			if (cLinFic.moveToFirst()) {
				do {
					// The stored value is AAAAMMDD and is shown as DD/MM. Rows come newest first,
					// so header column 1 is the latest visit.
					pcFecha = cLinFic.getString(0);
					pcFecha = pcFecha.substring(6, 8) + "/"
							+ pcFecha.substring(4, 6);

					TextView v = makeTableRowWithText("HS", 0, pcFecha,
							tabLinFijaWidths[1], fixedHeaderHeight);
					tr.addView(v);
					// Raw values are kept from index 1, so header column k matches pcDDMM[k].
					pcDDMM[liNfila] = cLinFic.getString(0);
					liNfila = liNfila + 1;
				} while (cLinFic.moveToNext());
			}
			cLinFic.close();

			for (int i = liNfila + 1; i < 26; i++) {
				TextView v = makeTableRowWithText("HS", 0, "",
						tabLinFijaWidths[1], fixedHeaderHeight);
				tr.addView(v);
				pcDDMM[liNfila] = "";
			}
			tr.setBackgroundResource(R.drawable.celda_cabecera);
			tr.setPadding(2, 0, 0, 0);
			tabCabScroll.addView(tr);
			return true;
		} catch (Exception E) {
			Toast.makeText(getActivity(), E.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

}
