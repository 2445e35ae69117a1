package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;
import quaritix.beans.TmpImp;

public class FrmImpriEntInv extends Activity {

	static File mypath;
	private String pcNomExcel;
	private String pcNomFac;
	private String pcNomLogo;
	private String pcAgru;
	private String pcFValorada = "1";
	private float pdTOTALINVEN = 0;
	private String[] listaCampos = new String[9];
	public int piNumCamposMinimo = 0;
	private SQLiteDatabase db;
	private LinearLayout lyEmail;
	private ProgressDialog progress;
	private EditText etReceptor;
	private EditText etAsunto;
	private EditText etMensaje;
	private Font arial;
	private Font arial15;
	private Font arial20;
	private Font arialSmall;
    ArrayList<TmpImp> arrTmp=new ArrayList<TmpImp>();
	TmpImp oTmpImp;

	private void writeExcel() throws Exception {

		HSSFWorkbook hwb = new HSSFWorkbook();
		HSSFSheet sheet = hwb.createSheet();
		hwb.setSheetName(0, "Inventario");

		String[] fila = new String[9];
		fila[0] = " Articulo/Presentacion";
		fila[1] = " Descripción";
		fila[2] = " Contado";
		fila[3] = pcAgru;
		fila[4] = " Resto";
		fila[5] = " Valor";
		fila[6] = " Importe";
		fila[7] = " Unid.";
		fila[8] = " EAN";

		// CABECERAS
		HSSFRow cabFila = sheet.createRow(0);
		for (int j = 0; j < 9; j++) {
			// Blank headers get no cell, and this includes a null pcAgru.
			if (fila[j] != null && !fila[j].trim().equals("")) {
				// Actual volcado de la celda
				cabFila.createCell(j).setCellValue(fila[j]);
			}
		}
		// DATOS
		for (int i = 0; i < arrTmp.size(); i++) {
			HSSFRow filax = sheet.createRow(i + 1);

    		String cT1 = (oTmpImp = arrTmp.get(i)).getT1();
    		String cT2x = oTmpImp.getT2();
    		String cT4 = oTmpImp.getT4();
    		String cT6 = oTmpImp.getT6();
    		String cT7 = oTmpImp.getT7();
    		String cT8 = oTmpImp.getT8();
    		String cT9 = oTmpImp.getT9();
    		String cT5 = oTmpImp.getT5();
    		String cEAN= oTmpImp.getcEAN();

    		// TZ rows are lot lines. Column 0 gets a fixed label and column 1 takes the Tx text
    		// instead of T2.
    		if (oTmpImp.getCond().trim().equals("TZ")){
    			cT2x=oTmpImp.getTx().trim();
    			cT1="LOTE :";
    		} 

    		filax.createCell(0).setCellValue(cT1);
    		filax.createCell(1).setCellValue(cT2x);
    		filax.createCell(2).setCellValue(cT4);
    		filax.createCell(3).setCellValue(cT6);
    		filax.createCell(4).setCellValue(cT7);
    		filax.createCell(5).setCellValue(cT8);
    		filax.createCell(6).setCellValue(cT9);
    		filax.createCell(7).setCellValue(cT5);
    		filax.createCell(8).setCellValue(cEAN);

		}
		// TOTAL
		HSSFRow filaTOT = sheet.createRow(arrTmp.size()+ 1);
		filaTOT.createCell(0).setCellValue("TOTAL Entrada Inventario");
		filaTOT.createCell(1).setCellValue(pdTOTALINVEN);

		FileOutputStream fileOut = new FileOutputStream(mypath);
		hwb.write(fileOut);
		fileOut.close();
		// The email panel appears only after the file is written, because a write failure throws
		// first.
		lyEmail.setVisibility(LinearLayout.VISIBLE);
	}

    private void LeerExcell() {	
		// Only 'L' rows go to the spreadsheet. Rows are appended to arrTmp without clearing it, so
		// a second call duplicates them.
		Cursor cur = db.rawQuery(
				"SELECT * FROM TmpImp WHERE TmpImp.fcImpTip = 'L' "
				 + "ORDER BY fcImpTip, fiImpLin", null);
		if (cur.moveToFirst())
		{
			do
			{
				// SELECT * ties these positions to the table's column order. The EAN is passed as
				// "", so column 8 stays empty unless it is set later.
				oTmpImp = new TmpImp(cur.getInt(0), cur.getString(1),
						cur.getInt(2), cur.getString(3), cur.getString(4),
						cur.getString(5), cur.getString(6), cur.getString(7),
						cur.getString(8), cur.getString(9), cur.getString(10),
						cur.getString(11), cur.getString(12), cur.getString(13),
						cur.getFloat(14),"");
				arrTmp.add(oTmpImp);
			}
			while (cur.moveToNext());
		}
		cur.close();
	}

	private String BuscarEAN (String cArt,int iPresen) {
		String cRetorno="";

		try {
			String sql = "SELECT * FROM CODBARR WHERE "
					+ "fcBarrArt  = ? "
					+ "AND " + "fiBarrPrese = " + iPresen + " "
					+ "AND fcBarrTip = 'U'";

			// The article code is left-padded to 15 to match the stored key. The method returns ""
			// when there is no 'U' barcode or on error.
			Cursor rs = db.rawQuery(sql, new String[] { MdShared.LPAD(cArt,15) });
			if (rs.moveToFirst()) {
				cRetorno=rs.getString(1);
			}
			rs.close();

		} catch (Exception e) {
			Toast.makeText(this, "Error BuscarEAN " , Toast.LENGTH_LONG).show();
		}
		return cRetorno;
	}

	private class CreandoPDF extends AsyncTask<String, Integer, Integer> {
		private SQLiteDatabase dbb;
		private GestorBD myBBDAdapter;

		@Override
		protected void onPreExecute() {
			progress.setTitle("Generando pdf....");
			progress.setMessage("Por favor espere.......");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Index 0 is never used. Columns are 1..8.
			String[] cTabla = new String[9];
			
			myBBDAdapter = new GestorBD(getApplicationContext());
			dbb = myBBDAdapter.getWritableDatabase();
			try {
				arial = FontFactory.getFont("Arial", 8.f);
				arial.setStyle(Font.BOLD);
				arialSmall = FontFactory.getFont("Arial", 6.f);
				arialSmall.setStyle(Font.BOLD);
				arial15 = FontFactory.getFont("Arial", 15.f);
				arial15.setStyle(Font.BOLD);
				arial20 = FontFactory.getFont("Arial", 20.f);
				arial20.setStyle(Font.BOLD);

				Document documento = new Document(PageSize.LETTER);
				documento.setMargins(36, 36, 36, 36);
				PdfWriter.getInstance(documento, new FileOutputStream(pcNomFac));
				documento.open();

				documento.newPage();
				//LOGO
				try {
					Image img2 = Image.getInstance(pcNomLogo);
					// 540 pt is the Letter width of 612 minus the two 36 pt margins, so the logo
					// spans the whole text width.
					img2.scaleAbsolute(540f, 75f);
					documento.add(img2);
				} catch (FileNotFoundException e) {
					// sin logo
				}
				documento.add(new Paragraph("     "));

				int iPag = 0;
				boolean bCab = true;

				String cDesCorta, cCant, cDesTotal;
				  
				int y = 0;

				// Sorting by type first puts every 'L' row before every 'M' row, each group in
				// line order.
				Cursor cur = dbb.rawQuery(
						"SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, "
								+ "fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, "
								+ "fcImpT8, fcImpT9, fdImpo FROM TmpImp "
								+ "WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' "
								+ "ORDER BY fcImpTip, fiImpLin", null);
				// SE PROCESAN TODAS LAS LINEAS
				if (cur.moveToFirst())
			     	{						

					do {
						if (bCab){
							iPag = iPag + 1;
							documento.add(CABPDF(iPag));
							bCab = false;
						}

						// Cursor indexes follow the SELECT list: 2=cond, 3=Tx, 4=T1, 5=T2, 6=T4,
						// 7=T5, 8=T6, 9=T7, 10=T8, 11=T9.
						if (cur.getString(2).trim().equals("TZ")) {
							cDesCorta = "LOTE:" + cur.getString(3).trim();
							if (!cur.getString(4).trim().equals("")) {
								cDesCorta = cDesCorta + " Cad:"
										+ cur.getString(4).trim();
							}
							if (!cur.getString(5).trim().equals("")) {
								cDesCorta = cDesCorta + " Con:"
										+ cur.getString(5).trim();
							}
							if (!cur.getString(10).trim().equals("")) {
								cDesCorta = cDesCorta + " Env:"
										+ cur.getString(10).trim();
							}
							if (!cur.getString(11).trim().equals("")) {
								cDesCorta = cDesCorta + " Fab:"
										+ cur.getString(11).trim();
							}
							cCant = cur.getString(6).trim();
							cTabla[1]="";
							cTabla[2]=cDesCorta;
							cTabla[3]=cCant;
							cTabla[4]="";
							cTabla[5]="";
							cTabla[6]="";
							cTabla[7]="";
							cTabla[8]="";							

							// listaCampos holds the header text with its leading space, and its
							// index is the PDF column. Only slots 4..piNumCamposMinimo are filled.
							// For lot lines only Agrupación, Resto and Unid. are copied, so Valor
							// and Importe stay blank.
							for (int iC = 4; iC <= piNumCamposMinimo; iC++) {
								if (!listaCampos[iC].equals("")) {
									if (listaCampos[iC].equals(" Agrupación")) {
										cTabla[iC] = cur.getString(8).trim();
									}
									if (listaCampos[iC].equals(" Resto")) {
										cTabla[iC] = cur.getString(9).trim();
									}
									if (listaCampos[iC].equals(" Unid.")) {
										cTabla[iC] = cur.getString(7).trim();
									}
								}
							}
							String cAgru = cTabla[4].trim();
							String cTotal = cTabla[5].trim();
							String cGrantotal = cTabla[6].trim();
							String cUnid = cTabla[7].trim();
							String cEANc = cTabla[8].trim();

							documento.add(LINEAPDF("", cDesCorta, cCant,
									cAgru, cTotal, cGrantotal, cUnid,cEANc));							

						} else {
							cDesCorta = cur.getString(4).trim();
							cCant = cur.getString(5).trim();
							cDesTotal = cur.getString(6).trim();

							cTabla[1]= cDesCorta;
							cTabla[2] =cCant;
							cTabla[3] = cDesTotal;
							cTabla[4]="";
							cTabla[5]="";
							cTabla[6]="";
							cTabla[7]="";
							cTabla[8]="";						

							for (int iC = 4; iC <= piNumCamposMinimo; iC++) {
								if (!listaCampos[iC].equals("")) {
									if (listaCampos[iC].equals(" Agrupación")) {
										cTabla[iC] = cur.getString(8).trim();
									}
									if (listaCampos[iC].equals(" Resto")) {
										cTabla[iC] = cur.getString(9).trim();
									}
									if (listaCampos[iC].equals(" Valor")) {
										cTabla[iC] = cur.getString(10).trim();
									}
									if (listaCampos[iC].equals(" Importe")) {
										cTabla[iC] = cur.getString(11).trim();
									}
									if (listaCampos[iC].equals(" Unid.")) {
										cTabla[iC] = cur.getString(7).trim();
									}
								}
							}

							String cAgru = cTabla[4].trim();
							String cTotal = cTabla[5].trim();
							String cGrantotal = cTabla[6].trim();
							String cUnid = cTabla[7].trim();
							String cEANc = cTabla[8].trim();							

							documento.add(LINEAPDF(cDesCorta, cCant, cDesTotal,
									cAgru, cTotal, cGrantotal, cUnid,cEANc));
						}
						// salto de pagina cada 40 lineas
						y = y + 1;
						// y counts lines since the last break, so a new page starts after every 41
						// lines. The logo and header are repeated here because bCab is never set
						// back to true.
						if (y > 40) {
							iPag = iPag + 1;
							documento.newPage();
							try {
								Image img2 = Image.getInstance(pcNomLogo);
								img2.scaleAbsolute(540f, 75f);
								documento.add(img2);
							} catch (FileNotFoundException e) {
							}
							documento.add(CABPDF(iPag));
							y = 0;
						}

					} while (cur.moveToNext());

				}
				cur.close();
				if (!pcFValorada.trim().equals("0")) {
					cur = dbb.rawQuery("SELECT " + "fcImpTx "
							+ "FROM TmpImp " + "WHERE TmpImp.fcImpTip = 'T' "
							+ "AND TmpImp.fiImpLin = 1 ", null);

					if (cur.moveToFirst()) {
						do {
							documento.add(new Paragraph(" "));
							
							String cLinea = cur.getString(0).trim();							
							documento.add(PIEPDF(cLinea,"","","","","","",""));
						} while (cur.moveToNext());
					}
					cur.close();
				}
				documento.close();
			} catch (FileNotFoundException e) {
				Aviso(e.getMessage());
			} catch (DocumentException e) {
				Aviso(e.getMessage());
			} catch (Exception e) {
				Aviso(e.getMessage());
			}
			// The result is always null and onPostExecute ignores it. The PDF is opened even after
			// an error was reported.
			return null;
		}

		@Override
		protected void onPostExecute(Integer bytes) {
			
			progress.dismiss();
			dbb.close();
			AbrirPDF();
		}
	}

	protected void SendEmail() {		
		String[] TO = {etReceptor.getText().toString()};
		Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
		// This lets the chosen mail app read the FileProvider URI. The authority must match the
		// app's declared provider.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		emailIntent.setType("message/rfc822");

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,etAsunto.getText().toString());
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,etMensaje.getText().toString());

		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
				FileProvider.getUriForFile(this,"quaritix.app.provider",
						new File(pcNomExcel)));

		try {
			startActivity(Intent.createChooser(emailIntent,
					"Seleccione gestor email ..."));
		} catch (android.content.ActivityNotFoundException e) {
			Toast.makeText(this, "No hay ningun gestor email instalado.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This truncates toward zero and does not round. Trunca(2, 3.149f) gives 314/100 = 3.14, and
	 * Trunca(2, -2.567f) gives -2.56. A negative decimalPlace leaves k=1 and acts like 0.
	 */
	public float Trunca(int decimalPlace, float value) {
		float z = 0;
		if (decimalPlace == 0) {
			z = (int) value;
		} else {
			int k = 1;
			for (int i = 0; i < decimalPlace; i++) {
				k *= 10;
			}
			// If value*k is beyond the int range, the cast saturates to Integer.MAX_VALUE or
			// MIN_VALUE.
			z = ((float) ((int) (value * k))) / k;
		}
		return z;
	}
}
