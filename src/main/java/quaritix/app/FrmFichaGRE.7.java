package quaritix.app;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPedLIN;
import quaritix.beans.Articulo;
import quaritix.beans.PedidosLin;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements View.OnClickListener,
      ScrollViewListener,ArtiDialogFragment.onSubmitListener  {

	private SQLiteDatabase db;
	private String[][] pcMatrizCaducidad;
	private GestorArt gestorART;
	private GestorPedLIN gestorPEDLIN;

	int piNumFila = 1;
	private Articulo oArticulo;
	private PedidosLin oPedidosLin;
	private static String pcShPedido, pcShSerie, pcShEmisor;
	private static int piShEjer,piShCentro;
	private static float pdShNumero;
	boolean plFichaModifica;
	private String pcArt, pcCli, pcPress;
	private int piPantawidth, piPantaheight, piDE, piTabNego;
	private float pfPantaDensity;
	private boolean plAltaLinea;
	private boolean plHayImg;
	boolean plYapulsado = false, plArtRepe=false, 
			plNoNego=false;
	private TextView recyclableTextView;
	private boolean plNotaE = false;
	private String pcProvNota;

	private void RevisarCaducidadAgrupacion(String pcCodigoFamAgru) {
		String qryCad;
		String[] argsCad;
		if (plNotaE) {
			qryCad = "SELECT DISTINCT FG.fcChagNArt, FG.fiChagNPress, Art.fcArtDes, Art.fcArtRes,  FG.fcChagNDia, FG.fdChagNAC, FG.fdChagNACD, FG.fcChagNTipCad, FG.fcChagNCli,  FG.fiChagNDE  FROM FichaGREN FG, Articulos  Art  WHERE FG.fcChagNCli = ?"
					+ " AND FG.fiChagNDE = " + String.format(Locale.getDefault(), "%d", piDE)
					+ " AND FG.fiChagNFam = " + pcCodigoFamAgru
					+ " AND TRIM(FG.fcChagNArt) <> ''  AND FG.fcChagNArt = Art.fcArtCodigo  AND FG.fiChagNPress = Art.fiArtPrese AND FG.fcChagNProv  = ?"
					+ " ORDER BY FG.fcChagNArt ASC, FG.fiChagNPress ASC, FG.fcChagNDia DESC ";
			argsCad = new String[] { String.valueOf(pcCli), String.valueOf(pcProvNota) };
		} else {
			// The row order by article, presentation, then day descending is what makes the first
			// row of each article its latest day in the loop below.
			qryCad = "SELECT DISTINCT FG.fcChagArt, FG.fiChagPress, Art.fcArtDes, Art.fcArtRes, FG.fcChagDia, FG.fdChagAC, FG.fdChagACD, FG.fcChagTipCad,  FG.fcChagCli, FG.fiChagDE FROM FichaGRE FG, Articulos  Art  WHERE FG.fcChagCli = ?"
					+ " AND FG.fiChagDE = " + String.format(Locale.getDefault(), "%d", piDE)
					+ " AND FG.fiChagFam = " + pcCodigoFamAgru
					+ " AND TRIM(FG.fcChagArt) <> ''  AND FG.fcChagArt = Art.fcArtCodigo AND FG.fiChagPress = Art.fiArtPrese ORDER BY FG.fcChagArt ASC, FG.fiChagPress ASC, FG.fcChagDia DESC ";
			argsCad = new String[] { String.valueOf(pcCli) };
		}

		Cursor cCad = db.rawQuery(qryCad, argsCad);
		// plCaducaUltimo: the latest day of some article has expiry type "1";
		// plCaducaPenultimo: the day before the latest one has it
		boolean plCaducaUltimo = false;
		boolean plCaducaPenultimo = false;
		if (cCad.moveToFirst()) {
			String pcCodArtAnt = "";
			int piVeces = 0;
			boolean plPendiente = false;
			do {
				String pcCodArt = cCad.getString(0);
				cCad.getFloat(5);
				cCad.getFloat(6);
				String pcTipCad = cCad.getString(7);
				// Articles are grouped by trimmed code only, so rows for different presentations
				// of one code share the same piVeces count.
				if (!pcCodArtAnt.trim().equals(pcCodArt.trim())) {
					pcCodArtAnt = pcCodArt;
					piVeces = 0;
					plPendiente = true;
				}
				piVeces++;
				// Only the first two rows of each article are checked: the first is its latest
				// day, so type "1" there ends the whole scan; type "1" on the second row marks the
				// day before. plPendiente stops further rows of that article from counting once it
				// is cleared.
				if (pcTipCad.trim().equals("1") && piVeces < 3 && plPendiente) {
					if (piVeces == 1) {
						plCaducaUltimo = true;
						break;
					}
					if (piVeces == 2) {
						plPendiente = false;
						plCaducaPenultimo = true;
					} else {
						plPendiente = false;
					}
				}
			} while (cCad.moveToNext());
		}
		cCad.close();

		if (plCaducaPenultimo) {
			pcMatrizCaducidad[piNumFila][0] = "2";
			for (int i = 1; i < 26; i++) {
				pcMatrizCaducidad[piNumFila][i] = "0";
			}
		}
		// This runs after the penultimate check so that "1" wins over "2" when both flags are set.
		// Both branches need row piNumFila to have at least 26 columns.
		if (plCaducaUltimo) {
			pcMatrizCaducidad[piNumFila][0] = "1";
			for (int i = 1; i < 26; i++) {
				pcMatrizCaducidad[piNumFila][i] = "0";
			}
		}
	}
	
	public TextView makeTableRowWithText(String pcTipCol, int pcMarcar, String text,
			int widthInPercentOfScreenWidth, int fixedHeightInPixels){
		// A new TextView is built on every call. The field keeps only the most recent cell.
		recyclableTextView = new TextView(getActivity());
		recyclableTextView.setText(text);
		if(pcTipCol.trim().equals("CF"))
			recyclableTextView.setTypeface(null,Typeface.BOLD_ITALIC);
		if(pcTipCol.trim().equals("HF") || (pcTipCol.trim().equals("HS")))
			recyclableTextView.setTextColor(getResources().getColor(
					R.color.white));
		else
			recyclableTextView.setTextColor(getResources().getColor(
					R.color.gris_oscuro));
		if (piPantawidth < 1000) {
			if (pcTipCol.trim().equals("HF") 
					|| pcTipCol.trim().equals("CF") 
					|| pcTipCol.trim().equals("CF2") 
					) {
				if (pfPantaDensity < 2.0f) {
					if (pfPantaDensity <= 1.4) {
						// Sizes given to setTextSize(int) are in scaled pixels. Density bands are
						// 1.4 or less, below 2, 2 to 3, and above 3.
						recyclableTextView.setTextSize(13);
					} else {
						recyclableTextView.setTextSize(10);
					}
				} else {
					if (pfPantaDensity > 3.0f) {
						recyclableTextView.setTextSize(9);
					} else {
						if (FrmStart.cshLicencia.trim().equals("CES"))
							recyclableTextView.setTextSize(16);
						else
							recyclableTextView.setTextSize(12);
					}
				}
			} else {
				if (pfPantaDensity < 2.0f) {
					if (pfPantaDensity <= 1.4) {
						recyclableTextView.setTextSize(13);
					} else {
						recyclableTextView.setTextSize(10);
					}
				} else {
					if (pfPantaDensity > 3.0f) {
						recyclableTextView.setTextSize(10);
					} else {
						recyclableTextView.setTextSize(12);
					}
				}
			}
		} else {
			if (pfPantaDensity > 2.0f) {
				if (pcTipCol.trim().equals("CF") || pcTipCol.trim().equals("CF2")
						)
					recyclableTextView.setTextSize(10);
				else
					recyclableTextView.setTextSize(12);
			} else {
				if (pcTipCol.trim().equals("CF") || pcTipCol.trim().equals("CF2")
						) {
					if (pfPantaDensity < 2.0f) {
						if (pfPantaDensity <= 1.5) {
							recyclableTextView.setTextSize(14);
						} else {
							recyclableTextView.setTextSize(10);
						}
					} else {
						if (piPantawidth >= 1000 && piPantaheight >= 1000)
							recyclableTextView.setTextSize(20);
						else
							recyclableTextView.setTextSize(12);
							}
				} else {
					if (pfPantaDensity < 2.0f) {
						if (pfPantaDensity <= 1.5) {
							recyclableTextView.setTextSize(14);
						} else {
							recyclableTextView.setTextSize(10);
						}
					} else {
						if (piPantawidth >= 1000 && piPantaheight >= 1000)
							recyclableTextView.setTextSize(20);
						else
							recyclableTextView.setTextSize(12);
							}
				}
			}
		}

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (pfPantaDensity > 2.0f) {
				if (pcTipCol.trim().equals("HF") 
						|| pcTipCol.trim().equals("CF")
						|| pcTipCol.trim().equals("CF2")
						) {
					// Widths use integer arithmetic on the percent and the screen width. For
					// example, 20 percent of 720 px gives 144. The small offsets added or taken
					// from the percent differ by orientation, density and column type.
					recyclableTextView.setWidth(widthInPercentOfScreenWidth
							* piPantawidth / 100);
				} else {
					recyclableTextView
							.setWidth((widthInPercentOfScreenWidth + 2)
									* piPantawidth / 100);

				}
			} else {
				if (pcTipCol.trim().equals("HF") 
						|| pcTipCol.trim().equals("CF")
						|| (pcTipCol.trim().equals("CF2"))
						)
					recyclableTextView
							.setWidth((widthInPercentOfScreenWidth + 10)
									* piPantawidth / 100);
				else
					recyclableTextView.setWidth(widthInPercentOfScreenWidth
							* piPantawidth / 100);
			}
		} else {
			if (pfPantaDensity > 2.0f) {
				if (pcTipCol.trim().equals("HF") 
						|| pcTipCol.trim().equals("CF") 
						|| (pcTipCol.trim().equals("CF2")) 
						 )
				{
					recyclableTextView
							.setWidth((widthInPercentOfScreenWidth - 5)
									* piPantawidth / 100);
				} else {
					recyclableTextView
							.setWidth((widthInPercentOfScreenWidth - 1)
									* piPantawidth / 100);

				}
			} else {
				// Only an exact 1024x600 screen at density 1 takes this branch. Any other
				// low-density landscape screen narrows header and first columns by 10 points.
				if (piPantawidth == 1024 && piPantaheight == 600
						&& pfPantaDensity == 1)
				{
					if (pcTipCol.trim().equals("HF") 
							|| pcTipCol.trim().equals("CF")
							|| (pcTipCol.trim().equals("CF2")) 
							)
						recyclableTextView
								.setWidth(widthInPercentOfScreenWidth
										* piPantawidth / 100);
					else {
						if (pcTipCol.trim().equals("HS"))
							recyclableTextView
									.setWidth((widthInPercentOfScreenWidth + 1)
											* piPantawidth / 100);
						else
							recyclableTextView
									.setWidth((widthInPercentOfScreenWidth + 2)
											* piPantawidth / 100);
					}
				} else {
					if (pcTipCol.trim().equals("HF") 
							|| pcTipCol.trim().equals("CF")
							|| (pcTipCol.trim().equals("CF2")) 
							) {
						recyclableTextView
								.setWidth((widthInPercentOfScreenWidth - 10)
										* piPantawidth / 100);
					} else {
						recyclableTextView
								.setWidth((widthInPercentOfScreenWidth - 2)
										* piPantawidth / 100);

					}
				}
			}

		}
		recyclableTextView.setHeight(fixedHeightInPixels);
		if (pcTipCol.trim().equals("HS") 
				|| pcTipCol.trim().equals("CS")
				|| (pcTipCol.trim().equals("CS2")) 
				)
			recyclableTextView.setGravity(Gravity.RIGHT);

		if (pcTipCol.trim().equals("HS") || pcTipCol.trim().equals("HF"))
			recyclableTextView.setBackgroundResource(R.drawable.celda_cabecera);
		if (pcTipCol.trim().equals("CS"))
			recyclableTextView.setBackgroundResource(R.drawable.celda_familia);
		if (pcTipCol.trim().equals("CF2") 
				|| pcTipCol.trim().equals("CS2") 
				)
			recyclableTextView.setBackgroundResource(R.drawable.celda_articulo);
		if (StringToFloat(text) < 0)
			recyclableTextView.setBackgroundColor(Color.RED);
		// Backgrounds are applied in sequence and the last one wins. Mark 1 replaces the red
		// negative-value colour, and mark 4 replaces everything before it.
		if(pcMarcar == 1){
			recyclableTextView
					.setBackgroundResource(R.drawable.celda_articulocad);
		}
		// An asterisk anywhere in the text forces bold blue, whatever colour the column type set
		// above.
		if (text.contains("*")) {
			recyclableTextView.setTypeface(Typeface.DEFAULT_BOLD);
			recyclableTextView.setTextColor(Color.BLUE);
		}
		if(pcMarcar == 4 ){
			recyclableTextView.setBackgroundResource(R.drawable.celda_hoy);
		}
		return recyclableTextView;

	}

	private void CargaDatosArticulo(String codArticulo, String codPresentacion) {
		int piLinea, piLineaInt;
		if(plFichaModifica==false){
			
			try{
				// If no line exists yet, CargaTeleventa runs and the line is looked up again. If
				// the line is still missing, no dialog opens.
				piLinea=gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro,
						StringToInteger(pcShEmisor), pdShNumero, codArticulo, codPresentacion);
				if(piLinea==0){
					plAltaLinea = true;
					CargaTeleventa(codArticulo,codPresentacion);
					piLineaInt=gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro,
							StringToInteger(pcShEmisor), pdShNumero, codArticulo, codPresentacion);
					if(piLineaInt!=0){
						LineaArticulo(piLineaInt);
					}
				}
				else{
					plAltaLinea = false;
					LineaArticulo(piLinea);
					
				}
				
			}
			catch(Exception e){
				// Every failure path clears plYapulsado.
				AvisoChulo("Error leyendo linea pedidos",e.getMessage(), "" );
				plYapulsado = false;
			}
		}
		else{
			// When the sheet is being modified, lines are found with QueLineaModi instead of
			// QueLinea. The create-and-retry flow is otherwise the same.
			try{
				piLinea=gestorPEDLIN .QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro,
						StringToInteger(pcShEmisor), pdShNumero, codArticulo, codPresentacion);

				if(piLinea==0){
					plAltaLinea = true;
					CargaTeleventa(codArticulo,codPresentacion);
					piLineaInt=gestorPEDLIN .QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro,
							StringToInteger(pcShEmisor), pdShNumero, codArticulo, codPresentacion);

					if(piLineaInt!=0){
						LineaArticulo(piLineaInt);
					}
				}
				else{
					plAltaLinea = false;
					LineaArticulo(piLinea);
					
				}
			}
			catch(Exception e){
				AvisoChulo("Error leyendo linea pedidos",e.getMessage(), "" );
				plYapulsado = false;
			}
		}
	}

	private void LineaArticulo(int piLinea) {
		int piLineaSub = 0;
		oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, 
				piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), 
				pdShNumero, piLinea, piLineaSub);
		if(oPedidosLin!=null){
			oArticulo = gestorART.leeArt(oPedidosLin.getArticulo(), String.format(Locale.getDefault(),
					"%03d", oPedidosLin.getPress()),true);
			if(oArticulo!=null){
				pcArt = oArticulo.getCodigo();
				// The presentation is padded to three digits, so 5 becomes "005", matching the
				// format used to read the article.
				pcPress = String.format(Locale.getDefault(),"%03d", oArticulo.getPrese());
				// The negotiation check runs only when piTabNego is non-zero. A failed check
				// returns before the image check and the dialog.
				if (piTabNego!=0) {
					if(!SiNegociado(pcArt,pcPress)){
						AvisoChulo("Comprobando articulo","Articulo no negociado", "" );
						plNoNego = true;
						plYapulsado = false;
						return;
					}
				}

				// plHayImg is only ever set to true here, never cleared.
				if(gestorART.TieneIMG(pcArt, pcPress)){
					plHayImg = true;
 				}

				// ComprobarArt runs only for a new sheet, before plArtRepe is read to choose
				// between the line dialog and NoRepeArt.
				if(plFichaModifica==false){
					ComprobarArt(oPedidosLin.getPed());
				}
				if(plArtRepe==false){
					DialogoLin(oPedidosLin.getTeleventa(),"1",piLinea,0); 
				}
				else{
					NoRepeArt();
					plYapulsado= false;
				}
			}
			else{
				AvisoChulo("Leyendo articulo pedido","Objeto Art\u00edculo err\u00f3neo","");
				plYapulsado = false;
			}
		}
		else{
			AvisoChulo("Leyendo linea pedido","Objeto Linea err\u00f3neo",""  );
			plYapulsado = false;
		}
		
	}

}
