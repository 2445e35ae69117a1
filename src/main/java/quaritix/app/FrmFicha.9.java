package quaritix.app;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorAlmaWW;
import quaritix.bbdd.GestorAlmaWWTRZ;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorAlmacenTRZ;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorPedLIN;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.TmpONE;
import quaritix.ficha.ScrollViewListener;
import quaritix.uti.ArtiDialogFragment;

public class FrmFicha extends Fragment
	implements View.OnClickListener
	,ScrollViewListener
	,ArtiDialogFragment.onSubmitListener
{

	private Dialog customDialog2 = null;
	private PedidosCab oPedidosCab;
	private Articulo oArticulo;
	private General oGeneral;
	private Articulo oArtEnv;
	private TmpONE oTmpONE;

	private int piDeciCan;
	private static float pdTamC;
	private static float pdTamU;

	private int 	piTabNego;

	private String pcDos;

	private static int 		piShEjer;
	private static String 	pcShSerie;
	private static String 	pcShPedido;
	private static String 	pcShEmisor;
	private static int 		piShCentro;
	private static float pdShNumero;

	private Handler		handler = null;

	private boolean plAltaLinea;
	private PedidosLin oPedidosLin;

	private boolean plArtRepe = false;
	private boolean plYaAvisoArt = false;

	private GestorArt gestorART;
	private GestorTmpONE gestorONE;
	private GestorPedLIN gestorPEDLIN;
	private GestorAlmacen gestorALMA;
	private GestorAlmacenTRZ gestorALMATRZ;

	private GestorAlmaWW		gestorALMAWW;
	private GestorAlmaWWTRZ	gestorALMAWWTRZ;

	private SQLiteDatabase db;

	Spinner spOrdena;

	int 	piSSpOrden;

	/**
	 * Cuadro de dialogo de aviso de artículo repetido
	 */

	public void DialogoAvisoArt(String pcTitulo, String pcMsj1, String pcMsj2, boolean plBotonera){

		try {

			if( customDialog2 != null ) {
				customDialog2.dismiss();
			}

			customDialog2 = new Dialog(getActivity(),
					R.style.Theme_Dialog_Translucent);

			//deshabilitamos el título por defecto
			customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			//obligamos al usuario a pulsar los botones para cerrarlo
			customDialog2.setCancelable(false);
			//establecemos el contenido de nuestro dialog
			customDialog2.setContentView(R.layout.dialogo_comun);

			TextView tvTitulo = (TextView)
					customDialog2.findViewById(R.id.tvTitulo);
			tvTitulo.setText(pcTitulo);

			TextView tvMsj1 = (TextView)
					customDialog2.findViewById(R.id.tvMsj1);
			tvMsj1.setText(pcMsj1);

			TextView tvMsj2 = (TextView)
					customDialog2.findViewById(R.id.tvMsj2);
			tvMsj2.setText(pcMsj2);

			LinearLayout lyBtYN = (LinearLayout)
					customDialog2.findViewById(R.id.lyBtYN);

			LinearLayout lyBtAcep = (LinearLayout)
				customDialog2.findViewById(R.id.lyBtAcep);

			tvMsj1.setText(pcMsj1);

			if(!plBotonera){
				lyBtYN.setVisibility(View.GONE);
				lyBtAcep.setVisibility(View.VISIBLE);
			}else{
				lyBtYN.setVisibility(View.VISIBLE);
				lyBtAcep.setVisibility(View.GONE);
			}

			//personalizamos el botón
			Button btNo = (Button) customDialog2.findViewById(R.id.btNo);
			//y le asignamos la acción
			btNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//indicamos que el articulo es repe
					plArtRepe = true;
					//llamamos al hilo para que conteste a lo del articulo repetido
					handler.sendMessage(handler.obtainMessage());

					//cerramos el cuadro de dialogo
					customDialog2.dismiss();
				}
			});

			//personalizamos el botón
			Button btSi = (Button) customDialog2.findViewById(R.id.btSi);
			//y le asignamos la acción
			btSi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// Yes confirms only when plYaAvisoArt is already set. Otherwise the first
					// press just sets it and the dialog stays open, so a second press is needed.
					// ComprobarArt sets the flag before showing the dialog, so there a single
					// press confirms.
					if(plYaAvisoArt){
						plYaAvisoArt = false;
						plArtRepe = false;
						//llamamos al hilo para que conteste a lo del articulo repetido
						handler.sendMessage(handler.obtainMessage());

						//cerramos el cuadro de dialogo
						customDialog2.dismiss();
					}else
						plYaAvisoArt = true;
				}
			});


			//personalizamos el botón
			Button btAceptar = (Button) customDialog2.findViewById(R.id.btAceptar);
			//y le asignamos la acción
			btAceptar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//cerramos el cuadro de dialogo
					customDialog2.dismiss();
				}
			});

			customDialog2.show();

			if (plBotonera) {
				try {

					// With the Yes/No buttons this call runs a nested message loop and blocks
					// here. It returns only when a RuntimeException leaves the loop, after which
					// the dialog is dismissed.
					Looper.loop();
				}
				catch(java.lang.RuntimeException e) {

					customDialog2.dismiss();
				}
			}
		} catch (Exception e) {
			customDialog2.dismiss();
		}

	}




	/**
	 * Decides whether the article is negotiated in table piTabNego. Levels are tried from most to
	 * least specific: article with this presentation, article with presentation 1000, division,
	 * family plus subfamily, family, group, section, manufacturer, brand. The first level that
	 * matches stops the search.
	 */
	private boolean SiNegociado(String pcCodigo, String pcPres) {
		String lcPrese;
		String lcClave;
		String lcSql;

		boolean llNego = false;

		boolean llAux;
		int liPres = 0;

		int liDivi = 0, liSubf = 0, liFami = 0, liMarc= 0, liFabr= 0;
		int liGrup = 0, liSecc= 0;

		boolean llExiste = false;

		try {

			liPres = StringToInteger(pcPres);

			lcSql =  "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc " +
					"FROM Articulos " +
					"WHERE Articulos.fcArtCodigo = '" + MdShared.LPAD(pcCodigo , 15) + "' " +
					"AND Articulos.fiArtPrese = " + pcPres;


			Cursor cursor = db.rawQuery(lcSql, null);

			if (cursor.moveToFirst()) {
				//recorremos el cursor hasta que no haya más registros
				do {
					liDivi = cursor.getInt(2);
					liFami = cursor.getInt(0);
					liSubf = cursor.getInt(1);
					liGrup = cursor.getInt(3);
					liMarc = cursor.getInt(5);
					liFabr = cursor.getInt(4);
					liSecc = cursor.getInt(6);

				} while(cursor.moveToNext());

				llExiste = true;
			}

			cursor.close();

		} catch (Exception e) {


			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

			llExiste = false;
		}


		// When the article row is missing or its read failed, no negotiation query runs and the
		// result is false.
		if(llExiste){
			try {
				lcPrese = MdShared.Repite(" " , 80);

				//artículo
				lcSql = "SELECT * FROM NegoLin " +
						"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
						"AND NegoLin.fiNegNiv = 1 " +
						"AND NegoLin.fcNegArt = '" + MdShared.LPAD(pcCodigo , 15) + "' " +
						"AND NegoLin.fiNegPres = " + pcPres;

				llAux = ExecuteScalar(lcSql) > 0;
				if( llAux ){

					// Each level builds a fixed-width key with its codes at a fixed offset. For
					// article "X" with presentation 5 the key is "X" left-padded to 15, then
					// "0005", then 61 spaces, 80 characters in all.
					lcPrese = MdShared.LPAD(pcCodigo , 15) +
							String.format(Locale.getDefault(), "%04d", liPres) +
							MdShared.Repite(" " , 61);

					llNego = true;
				}

				//artículo presentación 1000
				if(!llNego){
					lcSql = "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 1 " +
							"AND NegoLin.fcNegArt = '" + MdShared.LPAD(pcCodigo , 15) + "' " +
							"AND NegoLin.fiNegPres = " + "1000";


					llAux = ExecuteScalar(lcSql) > 0;
					if( llAux ){

						lcPrese = MdShared.LPAD(pcCodigo , 15) +
							"1000" +
							MdShared.Repite(" " , 61);

						llNego = true;
					}

				}

				//división
				if(!llNego){
					lcSql = "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " +  String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 2 " +
							"AND NegoLin.fiNegDiv = " +  String.format(Locale.getDefault(), "%d", liDivi);

					llAux = ExecuteScalar(lcSql) > 0;
					if( llAux ){

						lcPrese = MdShared.Repite(" " , 19) +
								String.format(Locale.getDefault(), "%03d", liDivi) +
								MdShared.Repite(" " , 58);

						llNego = true;
					}
				}

				//subfamilia
				if(!llNego){
					lcSql =  "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 3 " +
							"AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", liFami) + " " +
							"AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(), "%d", liSubf);

					llAux = ExecuteScalar(lcSql) > 0;
					if( llAux ){

						lcPrese = MdShared.Repite(" " , 22) +
								String.format(Locale.getDefault(), "%04d", liFami) +
								String.format(Locale.getDefault(), "%03d", liSubf) +
								MdShared.Repite(" " , 51);

						llNego = true;
					}
				}

				//familia
				if(!llNego){
					lcSql =  "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 4 " +
							"AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", liFami);
					llAux = ExecuteScalar(lcSql) > 0;
					if( llAux ){

						lcPrese = MdShared.Repite(" " , 22) +
								String.format(Locale.getDefault(), "%04d", liFami) +
								MdShared.Repite(" " , 54);

						llNego = true;
					}
				}

				//grupo
				if(!llNego){
					lcSql =  "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 5 " +
							"AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(), "%d", liGrup);

					llAux = ExecuteScalar(lcSql) > 0;
					if( llAux ){

						lcPrese = MdShared.Repite(" " , 29) +
								String.format(Locale.getDefault(), "%03d", liGrup) +
								MdShared.Repite(" " , 48);

						llNego = true;
					}
				}

				//sección
				if(!llNego){
					lcSql =  "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 6 " +
							"AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(), "%d", liSecc);

					llAux = ExecuteScalar(lcSql) > 0;
					if( llAux ){

						lcPrese = MdShared.Repite(" " , 32) +
								String.format(Locale.getDefault(), "%03d", liSecc) +
								MdShared.Repite(" " , 45);

						llNego = true;
					}
				}

				//fabricante
				if(!llNego){
					lcSql =  "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 7 " +
							"AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(), "%d", liFabr);

					llAux = ExecuteScalar(lcSql) > 0;
					if( llAux ){

						lcPrese = MdShared.Repite(" " , 35) +
								String.format(Locale.getDefault(), "%04d", liFabr) +
								MdShared.Repite(" " , 42);

						llNego = true;
					}
				}

				//marca
				if(!llNego){
					lcSql =  "SELECT * FROM NegoLin " +
							"WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(), "%d", piTabNego) + " " +
							"AND NegoLin.fiNegNiv = 8 " +
							"AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(), "%d", liMarc);

					llAux = ExecuteScalar(lcSql) > 0;
					if( llAux ){

						lcPrese = MdShared.Repite(" " , 38) +
								String.format(Locale.getDefault(), "%03d", liMarc) +
								MdShared.Repite(" " , 39);

						llNego = true;
					}
				}


				if( llNego ){
					// Only the first 79 characters follow the "A", so the exception key is always
					// 80 characters, whatever length the level key has.
					lcClave = "A" + lcPrese.substring(0, 79);

					//artículo excepción
					lcSql = "SELECT * FROM NegoExc " +
							"WHERE NegoExc.fcNegExcClave = '" + lcClave + "' " +
							"AND NegoExc.fcNegExcCodigo = '" + MdShared.LPAD(pcCodigo , 15) + "' " +
							"AND NegoExc.fiNegExcDE = " +  String.format(Locale.getDefault(), "%04d", liPres);
					llAux = ExecuteScalar(lcSql) > 0;
					// A matching exception for this article and presentation cancels the
					// negotiation found above.
					if( llAux ){
						llNego = false;
					}
				}

			}catch (Exception e) {
				// Any failure during the level checks reports the message and treats the article
				// as not negotiated.
				llNego = false;
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		return llNego;
	}


	/**
	 * pdTamU and pdTamC are static, so these values are shared by every instance of the fragment.
	 */
	private void fxTamC(String pcTipTam, float pnTamU, float pnTamC,
			float pnPreU) {

		pdTamU = pnTamU;
		if (pdTamU <= 0){
			pdTamU = 1;
		}

		if (pnTamC == 0 || pcTipTam.trim().equals("2")){
			pdTamC = 1;
		}else{
			pdTamC = pnTamC;
		}

		// pdTamC becomes units per box ratio: for example TamU 12 and TamC 4 give 3. A zero TamC,
		// or type "2", divides by 1 instead.
		pdTamC = pdTamU / pdTamC;

		// A zero or negative ratio falls back to 1, so later code never sees a non-positive size.
		if (pdTamC <= 0){
			pdTamC = 1;
		}

		//con tipo "2" ambos tamaños quedan a 1
		if (pcTipTam.trim().equals("2")){
			pdTamU = 1;
			pdTamC = 1;
		}
	}


	private boolean leeArtEnv(String pcCodigo, String pcPres) { 

		/*
		esta funcion lee el articulo a enviar
		si devuelve true se leyo un articulo si es false no se leyó datos
		*/ 

		try {

			oArtEnv = gestorART.leeArtEnva(pcCodigo,  pcPres);

		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

		// False covers both a read that threw and a read that found nothing.
		if(oArtEnv == null)
			return false;
		else
			return  true;
	} 


	private void Cancelar() {

		gestorONE.Acerado();
		oTmpONE = null;
	}

	private float CantidadYA(String pcCodigo, int piPres) {

		String lcPres;
		float lnCantidad;
		boolean llAux;

		// The presentation is zero-padded to three digits, so 5 becomes "005", and the same text
		// is used in every query below.
		lcPres = String.format(Locale.getDefault(), "%03d", piPres);
		// Returns the quantity of this article and presentation already in the current order, and
		// stores that sum in TmpFicha.
		lnCantidad = gestorPEDLIN.SumCan(pcShPedido, piShEjer, pcShSerie,
				piShCentro, StringToInteger(pcShEmisor), pdShNumero,
				pcCodigo, lcPres);

		String lcSql = "SELECT fdTmpFCan FROM TmpFicha " +
				"WHERE tmpFicha.fcTmpFArt = '" + pcCodigo + "' "
				+ "AND tmpFicha.fiTmpFPress = " + lcPres;


	   	Cursor cursor = db.rawQuery(lcSql, null);

		if (cursor.moveToFirst()) {

			cursor.close();
			llAux = true;

		} else {

			llAux = false;
		}

		// An existing TmpFicha row only has its total replaced. Otherwise a new row is inserted in
		// which only fdTmpFCan carries the sum and the other quantity columns start at zero.
		if (llAux ){
			lcSql = "UPDATE TmpFicha " +
					"SET fdTmpFCan = " + FloatToString(lnCantidad, piDeciCan) + " " +
					"WHERE  fcTmpFArt = '" + pcCodigo + "' " +
					"AND fiTmpFPress = " + lcPres;

			db.execSQL(lcSql);

		} else {
			int llExiste;

			lcSql = "SELECT MAX(fiTmpF_Ind) FROM TmpFicha";
			cursor = db.rawQuery(lcSql, null);

			if (cursor.moveToFirst()) {

				llExiste = cursor.getInt(0);
				cursor.close();

			} else {

				llExiste = 0;
			}

			lcSql = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, "
					+ "fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan) "
					+ "VALUES ("
					+ String.format(Locale.getDefault(), "%d", llExiste)		+ "," 		//fiTmpF_Ind
					+ "'" + pcCodigo + "',"												//fcTmpFArt
					+ String.format(Locale.getDefault(), "%03d", StringToInteger(lcPres))+ "," 		//fiTmpFPress
					+ FloatToString(0, 2)  										+ "," 		//fdTmpFCANAlm
					+ FloatToString(0, 2) 										+ "," 		//fdTmpFCANBas
					+ FloatToString(0, 2) 										+ ","		//fdTmpFCANLog
					+ FloatToString(0, 2)  										+ ","		//fdTmpFCANCom
					+ FloatToString(0, 2) 										+ ","		//fdTmpFCANCsm
					+ FloatToString(lnCantidad , piDeciCan)						+ ")";		//fdTmpFCan
			db.execSQL(lcSql);

		}

		return lnCantidad;

	}

	private void ActuExistencias(String pcOtSec, int piLinea, float pnCan, int piTipoMov, String pcSerie, float pnCosto, float pnPrecio, String pcSector){

		// A sector of "***" means no stock movement is recorded.
		if(!pcOtSec.trim().equals("***")){

			// An empty order number sends the movement through the WW gestor; any other value goes
			// through the plain warehouse gestor.
			if(pcShPedido.trim().equals("")){

				gestorALMAWW.ActuAlmaWW(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos, pnCan, piTipoMov, pcSerie, pnCosto, pnPrecio,
										oPedidosCab.getTipoDoc(), pcSector, oGeneral.getDeciCan());
			}
			else{
				gestorALMA.ActuAlmacen(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos, pnCan, piTipoMov, pcSerie, pnCosto, pnPrecio,
										oPedidosCab.getTipoDoc(), pcSector, oGeneral.getDeciCan());

			}

		}

	}

	private void ActuExiUnLoteTRZ(String pcNumLote,  int piLinea, float pnCan, int piTipoMov,
								 String pcSerie,  float pnCosto, float pnPrecio, String pcSector,
								 String pcArticulo, String pcAlbaran, String pcAlbPrese, String pcAlbLin, String pcAlbSubL){
		// A lot of "***" means no traceability movement is recorded. The empty-order rule is the
		// same as in ActuExistencias.
		if(!pcNumLote.trim().equals("***")){
			if(pcShPedido.trim().equals("")){

				gestorALMAWWTRZ.ActuAlmaTRZ(pcNumLote, piLinea, pcArticulo, pcAlbaran, pcAlbPrese, pcAlbLin, pcAlbSubL, pnCan, piTipoMov, 0, pcSerie, pnCosto,
											pnPrecio, 0, oPedidosCab.getTipoDoc(), pcSector, oGeneral.getDeciCan(), "0");
			}else

				gestorALMATRZ.ActuAlmaTRZ(pcNumLote, piLinea, pcArticulo, pcAlbaran, pcAlbPrese, pcAlbLin, pcAlbSubL, pnCan, piTipoMov, 0, pcSerie, pnCosto,
										pnPrecio, 0, oPedidosCab.getTipoDoc(), pcSector, oGeneral.getDeciCan(), "0");
		}

	}

	private boolean LeeParamShared() {  
		
		boolean lbTodoOk = false;

		try {

			SharedPreferences prefe = this.getActivity().getSharedPreferences(
				"ficha",
				Context.MODE_PRIVATE);

			// Saved position of the sort spinner. When nothing is saved it defaults to 0.
			piSSpOrden = prefe.getInt("spOrden", 0);

			// Returns true only when the preferences could be read.
			lbTodoOk = true;

			return lbTodoOk;

		}catch (Exception e) {
			return lbTodoOk;
		}
	} 

	
	private void GrabaParamShared() {
		try {

			SharedPreferences prefe = this.getActivity().getSharedPreferences(
				"ficha",
				Context.MODE_PRIVATE);
			// commit writes synchronously. Any failure is ignored, so the previous saved order is
			// kept.
			prefe.edit().putInt("spOrden", spOrdena.getSelectedItemPosition()).commit();

		}catch (Exception e) {

		}
	}

	private void ComprobarArt(String pcAlbaran) {

		String lcSql;

		// With an empty document number the query looks for lines whose fcPed is empty. Only lines
		// with fcTeleventa '0' count.
		if(!pcAlbaran.equals("")){
			lcSql = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN " +
					"WHERE fcPed = '" + pcAlbaran + "'" +
					" AND fcArticulo = '" + oArticulo.getCodigo() + "'" +
					" AND fiPress = " + oArticulo.getPrese() +
					" AND fcTeleventa = '0'";
		}else{
			lcSql = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN "
					+ "WHERE fcPed = '" + "" + "'" + " AND fcArticulo = '"
					+ oArticulo.getCodigo() + "'" + " AND fiPress = "
					+ oArticulo.getPrese() +" AND fcTeleventa = '0'";
		}

	   	Cursor cursor = db.rawQuery(lcSql, null);

		if (cursor.moveToFirst()) {

			plArtRepe = true;
			// Setting plYaAvisoArt before showing the dialog lets a single Yes confirm. The call
			// then blocks until the dialog's loop ends.
			plYaAvisoArt = true;
			DialogoAvisoArt("Articulo ",
					"Articulo ya en documento ", "¿Desea continuar?", true);
		} else {
			// With no match the article is treated as new and no dialog is shown.
			plArtRepe = false;
		}

	}

	public void	NoRepeArt() {

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
		OcultaTeclado();

		//si la línea ya está dada de alta se anula

		if (plAltaLinea) {

			AnulaLineaTeleventa(oPedidosLin.getLinea(),oPedidosLin.getSubLinea());
		}

		PintarVista();

	}

}
