package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;
import quaritix.bbdd.GestorAlbCirCab;
import quaritix.bbdd.GestorAlbCirLin;
import quaritix.beans.AlbCirCab;
import quaritix.beans.AlbCirLin;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;

public class FrmImpri extends Activity implements ReceiveListener {

  private SQLiteDatabase	db;
  private static String   pcPedido;
  private static int 	    piEjer;
  private static int      piCentro;
  private static String   pcSerie;
  private static String   pcEmisor;
  private static float    pdNumero;
  private float  pdTOTSUB;
  private float  pdDtoG;
  
    private General 	oGeneral;
    private PedidosCab 		oPedCab;
    private AlbCirCab oAlbCab;
	private AlbCirLin oAlbLin;
  	private GestorAlbCirCab gestorAlbCab;
  	private GestorAlbCirLin gestorAlbLin;
  	private String pcPDC;
  	private String pcPDT;
  	private int 	piDE;
  	private int 	piNCliDE;
  	private String pcDatosFirma;
  	private String pcDatosPobFirma;


    
    public static Printer mPrinter = null;  

	private Dialog customDialogCopias = null;
	private Handler handler = null;
	private boolean plResul = false;

  private boolean plFind = false;
  private boolean plOpen = false;

  /**
   * The dialog cannot be cancelled, so only its buttons close it. Any dialog already open is
   * dismissed first because both dialog methods share one field.
   */
  public void DialogoReimpre(String Titulo, String Mensaje1, String Mensaje2,
		  boolean esAlerta, boolean conBotones, boolean esAviso) {
		// cierra dialogo anterior
		if (customDialogCopias != null)
			customDialogCopias.dismiss();
		
		customDialogCopias = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialogCopias.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialogCopias.setCancelable(false);

        customDialogCopias.setContentView(R.layout.dialogo_comun);
		
		TextView tvTitulo;
		
		tvTitulo = (TextView)customDialogCopias.findViewById(R.id.tvTitulo);
		tvTitulo.setText(Titulo);
		
		TextView tvMsj1 = (TextView)customDialogCopias.findViewById(R.id.tvMsj1);
		TextView tvMsj2 = (TextView)customDialogCopias.findViewById(R.id.tvMsj2);
		LinearLayout lyBtAcep = (LinearLayout) customDialogCopias.findViewById(R.id.lyBtAcep);
		
		tvMsj1.setText(Mensaje1);
		tvMsj2.setText(Mensaje2);
		  	
		if (conBotones){
			lyBtAcep.setVisibility(View.VISIBLE);
		}
		else{
			lyBtAcep.setVisibility(View.VISIBLE);
		}
		
		Button btAceptar = (Button)customDialogCopias.findViewById(R.id.btAceptar);
		
		Button btNo = (Button)customDialogCopias.findViewById(R.id.btNo);
		Button btSi = (Button)customDialogCopias.findViewById(R.id.btSi);
		
		if (!esAlerta){
			btAceptar.setVisibility(View.VISIBLE);
			btNo.setVisibility(View.GONE);
			btSi.setVisibility(View.GONE);					
		}
		else{
			btAceptar.setVisibility(View.GONE);
			btNo.setVisibility(View.VISIBLE);
			btSi.setVisibility(View.VISIBLE);			
		}
		
		LinearLayout layout = (LinearLayout) customDialogCopias.findViewById(R.id.linearLayout2);			
		
		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);

		layout.setBackgroundResource(R.drawable.degradado_verde);
		
		btNo.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View viewParam) {
		    	customDialogCopias.dismiss();
		    	
		    	// Declining a reprint leaves through Salida().
		    	Salida();
		    }
		});

		btSi.setOnClickListener(new View.OnClickListener(){
			public void onClick(View viewParam) {
				// cierra dialogo
				customDialogCopias.dismiss();
				// resto opciones
				if (plFind) {
					if (plOpen) {
						beginListenForData();
						new ImprimiendoBT().execute();
					}
					else
						AvisoSale("ERROR IMPRESION", "No puede establecer conexion", "");
				}
				else
					AvisoSale("ERROR IMPRESION", "No se encuentra dispositivo", "");
			}
		});

		btAceptar.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View viewParam) {
		    	customDialogCopias.dismiss();
		    }
		});
		
			
	  	customDialogCopias.show();
	}

  /**
   * The number is appended to the title. Because conBotones is true, the call blocks until the
   * user answers.
   */
  public void DialogoCopias(String Titulo, String Mensaje1, String Mensaje2,
		  boolean esAlerta, boolean conBotones, boolean esAviso, int Numero) {
		// cierra dialogo anterior
		if (customDialogCopias != null)
			customDialogCopias.dismiss();

		// This handler's only job is to throw as soon as it gets a message. The throw is what
		// breaks out of the nested Looper.loop() below.
		if (esAlerta) {
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}

		customDialogCopias = new Dialog(this, R.style.Theme_Dialog_Translucent); 
        customDialogCopias.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialogCopias.setCancelable(false);

        customDialogCopias.setContentView(R.layout.dialogo_comun);
		
		TextView tvTitulo;
		
		tvTitulo = (TextView)customDialogCopias.findViewById(R.id.tvTitulo);
		tvTitulo.setText(Titulo+" " + Numero);
		
		TextView tvMsj1 = (TextView)customDialogCopias.findViewById(R.id.tvMsj1);
		TextView tvMsj2 = (TextView)customDialogCopias.findViewById(R.id.tvMsj2);
		LinearLayout lyBtAcep = (LinearLayout) customDialogCopias.findViewById(R.id.lyBtAcep);
		
		tvMsj1.setText(Mensaje1);
		tvMsj2.setText(Mensaje2);
		  	
		if (conBotones){
			lyBtAcep.setVisibility(View.VISIBLE);
		}
		else{
			lyBtAcep.setVisibility(View.VISIBLE);
		}
		
		Button btAceptar = (Button)customDialogCopias.findViewById(R.id.btAceptar);
		
		Button btNo = (Button)customDialogCopias.findViewById(R.id.btNo);
		Button btSi = (Button)customDialogCopias.findViewById(R.id.btSi);
		
		if (!esAlerta){
			btAceptar.setVisibility(View.VISIBLE);
			btNo.setVisibility(View.GONE);
			btSi.setVisibility(View.GONE);					
		}
		else{
			btAceptar.setVisibility(View.GONE);
			btNo.setVisibility(View.VISIBLE);
			btSi.setVisibility(View.VISIBLE);			
		}
		
		LinearLayout layout = (LinearLayout) customDialogCopias.findViewById(R.id.linearLayout2);			
		
		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);

		layout.setBackgroundResource(R.drawable.degradado_verde);
		
		btNo.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View viewParam) {
                try {
                	// Same unblocking mechanism as Sí, but plResul ends up false.
                	handler.sendMessage(handler.obtainMessage());
                	customDialogCopias.dismiss();

					plResul = false;
		    } catch (Exception e) {
					Toast.makeText(viewParam.getContext(), "btNo()  " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
		    }
		});
		
		btSi.setOnClickListener(new View.OnClickListener(){
			public void onClick(View viewParam) {
                try {
                	// Posting the message makes the handler throw inside Looper.loop(), which
                	// releases the waiting DialogoCopias call. It returns after this click handler
                	// finishes, with plResul set to true.
                	handler.sendMessage(handler.obtainMessage());
					customDialogCopias.dismiss();

					plResul = true;
                } catch (Exception e) {
					Toast.makeText(viewParam.getContext(), "btnSi()  " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
			}
		});

		btAceptar.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View viewParam) {
		    	customDialogCopias.dismiss();
		    }
		});

		customDialogCopias.show();

		if (conBotones) {
			// espera hasta que el handler lance la excepcion al pulsar un boton
			try {
				// Runs a nested loop on the main thread's message queue so the dialog still gets
				// its clicks, while this method does not return until Sí or No is pressed. The
				// handler's exception ends the loop, and plResul then holds the answer.
				Looper.loop();
			} catch(RuntimeException e2) {}
		}
	}

	/**
	 * Adds the 'L' rows of TmpImp and this document's packaging lines, then compares the sum with
	 * pdTOTSUB. It returns true on a mismatch, and false on a match or any exception.
	 */
	private boolean TestPlof() {
		boolean plSalir = false;

		Cursor curTmpI;
		try {
			float nImpo;
			float nImpoLine;
			float nImpoLinEnv;

			String sSQL = "";

			nImpo = 0;
			sSQL = "SELECT fdImpo";
			sSQL += " FROM TmpImp";
			sSQL += " WHERE TmpImp.fcImpTip = 'L'";
			sSQL += " ORDER BY fcImpTip, fiImpLin";

			curTmpI = db.rawQuery(sSQL, null);
			if (curTmpI.moveToFirst()) {
				do {
					nImpoLine = curTmpI.getFloat(0);
					nImpo = MdShared.bSuma(nImpo, nImpoLine);
				} while (curTmpI.moveToNext());
			}
			curTmpI.close();

			sSQL = "SELECT fdLevImpo";
			sSQL += " FROM EnvaseLin";
			sSQL += " WHERE EnvaseLin.fcLevPedido = ?";
			sSQL += " AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(), "%04d", piEjer);
			sSQL += " AND EnvaseLin.fcLevSerie = ?";
			sSQL += " AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(), "%d", piCentro);
			sSQL += " AND EnvaseLin.fiLevTermi = " + StringToInteger(pcEmisor);
			// With %f, a locale that uses a decimal comma gives "12,000000". Replacing the comma
			// keeps the SQL literal "12.000000".
			sSQL += " AND EnvaseLin.fdLevNumero = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".");

			Cursor curEnvase = db.rawQuery(sSQL, new String[] { String.valueOf(pcPedido), String.valueOf(pcSerie) });

			// envases
			if (curEnvase.moveToFirst()) {
				do {
					nImpoLinEnv = curEnvase.getFloat(0);
					nImpo += nImpoLinEnv;
				} while (curEnvase.moveToNext());
			}
			curEnvase.close();

			// Both totals are rounded to 2 decimals before they are compared.
			nImpo = MdShared.Redondea(nImpo, 2);
			pdTOTSUB = MdShared.Redondea(pdTOTSUB, 2);

			// This is a mismatch only when the two totals differ by more than 0.1 either way. For
			// example, 100.05 against 100.00 passes, but 100.20 against 100.00 triggers the backup
			// screen.
			boolean plDescuadre = (nImpo != pdTOTSUB) && ((pdTOTSUB-nImpo>0.1)||(pdTOTSUB-nImpo<-0.1));

			if (plDescuadre)
				CopiaError();

			plSalir = plDescuadre;
		} catch (Exception e) {}

		return plSalir;
	}

	private void CopiaError() {
		Intent i;
		Bundle b;

		i = new Intent(FrmImpri.this, FrmCopiaSeguridad.class);
		b = new Bundle();
		b.putBoolean("auto2", true);
		i.putExtras(b);
		// Opens the backup screen in automatic mode with request code 89. Its result comes back
		// through that code.
		startActivityForResult(i, 89);
	}

	private String LeerDatosVehiculo(int piVehiculo) {
		try {
			Cursor cur;
			String sDatos = "";

			// Returns column 2 of the first matching vehicle, or "" when there is no match or on
			// error.
			String sSQL = "SELECT * FROM VEHICU WHERE fiVehCod = " + piVehiculo;

			cur = db.rawQuery(sSQL, null);
			if (cur.moveToFirst())
				sDatos = cur.getString(2);

			cur.close();

			return sDatos;
		} catch (Exception e) {
			Toast.makeText(FrmImpri.this, "LeerDatosVehiculo() " + e.getMessage(), Toast.LENGTH_SHORT).show();
			return "";
		}
	}

	private void BusAlbCir(String sPedido, int sEje, String sSerie, int sCentro, int sTermi, float sNumero) {
		Cursor cur;

		String sSQL = "SELECT *";
		sSQL += " FROM ALBCIRHIS";
		sSQL += " WHERE fcHRPed = ?";
		sSQL += " AND fiHREje = " + sEje;
		sSQL += " AND fcHRSer = ?";
		sSQL += " AND fiHRCen = " + sCentro;
		sSQL += " AND fiHRTer = " + sTermi;
		// A float concatenated into a string uses Float.toString, which always writes a dot
		// whatever the locale.
		sSQL += " AND fdHRNum = " + sNumero;

		cur = db.rawQuery(sSQL, new String[] { String.valueOf(sPedido), String.valueOf(sSerie) });
		// oAlbCab is left unchanged when no history row matches.
		if (cur.moveToFirst())
			oAlbCab = gestorAlbCab.leer(cur.getString(1));

		cur.close();
	}

	private String BuscarCRE(String pcPedido, String pcSerie, int piLinea) {

		String fcCRE = "";

		oAlbLin = gestorAlbLin.Leer(pcPedido, pcSerie, String.valueOf(piLinea));
		// An empty string is returned when the line does not exist.
		if (oAlbLin!=null) {
			fcCRE = oAlbLin.getcCRE();
		}

		return fcCRE;
	}

    public float CalculaPreGas(String psProArtDeci, String psProPreDeci, int piSIva) {
        float nThisPreSinIva = 0;

        Cursor cur;

        float nIvaPor = 0;

        try {
            String sSQL = "SELECT * FROM Ivas WHERE fiIvaCod = " + piSIva + " ORDER BY Ivas.fcIvaFec DESC";
            cur = db.rawQuery(sSQL, null);

            // Each row overwrites nIvaPor, so the rate kept is that of the last row read. With no
            // row or on error, the rate is 0.
            if (cur.moveToFirst())
                do {
                    nIvaPor = cur.getFloat(1);
                } while (cur.moveToNext());
            else
                nIvaPor = 0;

            cur.close();
        } catch (Exception ignored) {
            nIvaPor = 0;
        }

        // With psProArtDeci set, VAT is added (10 at 21% gives 12.10). Otherwise psProPreDeci is
        // taken as VAT-inclusive and VAT is removed (12.10 at 21% gives 10.00). Blank or
        // non-numeric input returns 0.
        try {
            if (!psProArtDeci.trim().equals("")) {
                if (MdShared.isNumerico(psProArtDeci.trim(), oGeneral.getDeciPre())) {
                    nThisPreSinIva = StringTofloat(psProArtDeci);

                    if (nThisPreSinIva != 0)
                        nThisPreSinIva = nThisPreSinIva + MdShared.Redondea(MdShared.bDivisionD(MdShared.bMultiplica(nThisPreSinIva, nIvaPor), 100, oGeneral.getDeciPre()), oGeneral.getDeciPre());
                    else
                        nThisPreSinIva = 0;
                }
            } else {
                if (!psProPreDeci.trim().equals("") && MdShared.isNumerico(psProPreDeci.trim(), oGeneral.getDeciPre())) {
                    nThisPreSinIva = StringTofloat(psProPreDeci);

                    if (nThisPreSinIva != 0) {
                        // The expression x - (x - r) reduces to r, the price divided by (100 +
                        // VAT) / 100, rounded to getDeciPre() decimals.
                        nThisPreSinIva = MdShared.Redondea(nThisPreSinIva - (nThisPreSinIva - MdShared.Redondea(MdShared.bDivisionD(nThisPreSinIva, MdShared.bDivisionD((100 + nIvaPor), 100, 2), oGeneral.getDeciPre()), oGeneral.getDeciPre())), oGeneral.getDeciPre());
                    } else
                        nThisPreSinIva = 0;
                }
            }
        } catch (Exception ignored) { }

        return nThisPreSinIva;
    }

    private float StringTofloat(String texto)
    {
        try
        {
            // Accepts a decimal comma, so "3,5" gives 3.5. Unparseable text gives 0.
            return Float.parseFloat(texto.trim().replace(",","."));
        }
        catch(NumberFormatException ignored)
        {
            return 0;
        }
    }

    /**
     * Formats with 0 to 6 decimals; any other value formats as an integer. DecimalFormat uses the
     * default locale's separators, so 2 decimals can give "3,14".
     */
    private static String fFormataVer(float fNumer,int piDeci)
    {
        String psDevo;

        switch (piDeci)
        {
            case 0:
                DecimalFormat oFormato00 = new DecimalFormat("#####0");

                psDevo = oFormato00.format((fNumer));
                break;
            case 1:
                DecimalFormat oFormato01 = new DecimalFormat("#####0.0");

                psDevo = oFormato01.format((fNumer));
                break;
            case 2:
                DecimalFormat oFormato02 = new DecimalFormat("#####0.00");

                psDevo = oFormato02.format((fNumer));
                break;
            case 3:
                DecimalFormat oFormato03 = new DecimalFormat("#####0.000");

                psDevo = oFormato03.format((fNumer));
                break;
            case 4:
                DecimalFormat oFormato04 = new DecimalFormat("#####0.0000");

                psDevo = oFormato04.format((fNumer));
                break;
            case 5:
                DecimalFormat oFormato05 = new DecimalFormat("#####0.00000");

                psDevo = oFormato05.format((fNumer));
                break;
            case 6:
                DecimalFormat oFormato06 = new DecimalFormat("#####0.000000");

                psDevo = oFormato06.format((fNumer));
                break;
            default:
                DecimalFormat oFormatoDef = new DecimalFormat("#####0");

                psDevo = oFormatoDef.format((fNumer));
                break;
        }

        return psDevo;
    }

	/**
	 * Resets pdDtoG and adds each order line's discount amount to it. On an exception, a toast is
	 * shown and the total summed so far is returned.
	 */
	private float DtoGlobal() {
		pdDtoG = 0;
		Cursor cur;

		try {
			String sSQL;
			int fiLinea;
			int fiSubLinea;
			float fdCan;
			float fdPrecio;
			float fdPrTarifa;
			float fdDto;
			float fdImpo;
			String fcTDto;
			String fcOfeCla;
			String fcOfe;
			String fcPrECla;
			String fcPre;
			String fcClaveAP;
			int fiProm;
			int fiPrETipo;
			int fiOfeTip;
			float fdPrEExterna;
			float fdPrGenerico;
			float fdPrPromo;
			float fdPrOferta;
			String fcClaveLP;
			float fdImpoActual;
			float fOriPlOfCli;
			float fdImpoDto;

			sSQL = "SELECT fiLinea,";
			sSQL += " fiSubLinea,";
			sSQL += " fdCan,";
			sSQL += " fdPrecio,";
			sSQL += " fdPrTarifa,";
			sSQL += " fcTDto,";
			sSQL += " fdDto,";
			sSQL += " fcClaveAP,";
			sSQL += " fcOfeCla,";
			sSQL += " fcOfe,";
			sSQL += " fcPrECla,";
			sSQL += " fcPre,";
			sSQL += " fiProm,";
			sSQL += " fiPrETipo,";
			sSQL += " fiOfeTip,";
			sSQL += " fdPrEExterna,";
			sSQL += " fcClaveLP";
			sSQL += " FROM PedidosLin";
			sSQL += " WHERE PedidosLin.fcPed = ?";
			sSQL += " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piEjer);
			sSQL += " AND PedidosLin.fcSer = ?";
			sSQL += " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piCentro);
			sSQL += " AND PedidosLin.fiTer = " + StringToInteger(pcEmisor);
			sSQL += " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdNumero).replace(",", ".");

			cur = db.rawQuery(sSQL, new String[] { String.valueOf(pcPedido), String.valueOf(pcSerie) });

			if (cur.moveToFirst()) {
				do {
					fiLinea = cur.getInt(0);
					fiSubLinea = cur.getInt(1);
					fdCan = cur.getFloat(2);
					fdPrecio = cur.getFloat(3);
					fdPrTarifa = cur.getFloat(4);
					fcTDto = cur.getString(5);
					fdDto = cur.getFloat(6);
					// Gross amount is quantity times price. A "%" discount takes a percentage of
					// it; any other type is taken per unit. For 2 units at 5 with a 10% discount,
					// the amount is 10 - 1 = 9; with 0.5 per unit, it is 10 - 2 × 0.5 = 9.
					fdImpoActual = fdCan * fdPrecio;
					fdImpo = fdImpoActual;

					// dto
					if (fdDto!=0) {
						if (fcTDto.trim().equals("%"))
							fdImpo -= fdImpoActual * fdDto / 100;
						else
							fdImpo -= fdCan * fdDto;
					}

					fdImpo = MdShared.Redondea(fdImpo, 2);

					// dto de cabecera
					fOriPlOfCli = 0;

					if (oPedCab.getDtoQto() != 0) {
						// fOriPlOfCli holds the header share as a negative number. It is also
						// carried into fdImpoDto further down.
						fOriPlOfCli = 0 - oPedCab.getDtoQto() * fdImpo / 100;
						fdImpo -= fOriPlOfCli;
						fdImpo = MdShared.Redondea(fdImpo, 2);
					}

					// oferta
					fcOfeCla = cur.getString(8);
					fcOfe = cur.getString(9);
					// The offer class only counts when fcOfe is "1". Otherwise it is blanked so
					// that the checks below ignore it.
					if (!fcOfe.trim().equals("1"))
						fcOfeCla = "";

					// precio
					fcPrECla = cur.getString(10);
					fcPre = cur.getString(11);
					if (!fcPre.trim().equals("1"))
						fcPrECla = "";

					// açoes promocionales
					if (!cur.getString(7).trim().equals("")) {
						String[] Code;
						// The field is split on a tab. Code[1] is read only when Code[0] is not
						// blank, and then a second field must exist.
						Code = cur.getString(7).trim().split("\\\t");						
						fcClaveAP = Code[0];

						if (fiSubLinea==0&&!fcClaveAP.trim().equals("")&&Code[1].trim().equals("O"))
							fdPrEExterna = cur.getFloat(15);
						else
							fdPrEExterna = 0;
					} else
						fdPrEExterna = 0;					

					fiProm = cur.getInt(12);
					fcClaveLP = cur.getString(16);

					String fcTipoLP = "";
					if (!fcClaveLP.trim().equals(""))
						fcTipoLP = fcClaveLP.substring(10, 1);

					fdPrGenerico = 0;
					if ((fiSubLinea==0&&fiProm==1)||(fiSubLinea!=0&&fcTipoLP.trim().equals("1")&&fdPrecio==0))
						fdPrGenerico = fdCan;

					fiPrETipo = cur.getInt(13);
					fiOfeTip = cur.getInt(14);

					// prom
					fdPrPromo = 0;
					if ((fiSubLinea==0&&fiProm==2)||(fiSubLinea!=0&&(fiPrETipo==3||fiPrETipo==7||fiPrETipo==12)&&(!fcPrECla.trim().equals(""))&&cur.getString(11).trim().equals("1"))||(fiSubLinea!=0&&fcTipoLP.trim().equals("2")&&fdPrecio==0))
						fdPrPromo = fdCan;

					// ofe art
					fdPrOferta = 0;
					if ((fiSubLinea!=0)&&((fiOfeTip==3)||(fiOfeTip==7))&&(!fcOfeCla.trim().equals("")))
						fdPrOferta = fdCan;

					// On main lines, promotion types 3 and 4 are copied into fcPrECla. The class
					// checks below then treat them like price classes "3" and "4".
					if (fiSubLinea==0&&(fiProm==3||fiProm==4))
						fcPrECla = String.format(Locale.getDefault(), "%01d", fiProm);

					// SUMA IMPO DTO
					if ((fiSubLinea==0||(fiSubLinea!=0&&fcTipoLP.trim().equals("1")))&&(fdDto!=0)&&(fcOfeCla.trim().equals(""))&&(fcPrECla.trim().equals(""))&&(fdPrEExterna==0)) {
						if (fcTDto.trim().equals("%"))
							fdImpoDto = fdImpoActual * fdDto / 100;
						else
							fdImpoDto = fdCan * fdDto;
					} else
						fdImpoDto = 0;

					fdImpoDto += fOriPlOfCli;

					// ANULA SUMA PRECIO TARIFA
					if (fiSubLinea!=0&&(!fcOfeCla.trim().equals("")))
						fdImpoDto += 0 - fdImpoActual;
					else {
						if (!fcOfeCla.trim().equals("")) {
							if ((fdDto!=0)&&(fdPrTarifa==fdPrecio)) {
								if (fcTDto.trim().equals("%"))
									fdImpoDto = fdImpoDto + fdImpoActual * fdDto / 100;
								else
									fdImpoDto = fdImpoDto + fdCan * fdDto;
							} else {
								fdImpoDto = fdImpoDto + (fdCan * fdPrTarifa - fdImpo);
							}
						}
					}

					if (fiSubLinea!=0&&(!fcPrECla.trim().equals("")))
						fdImpoDto += 0 - fdImpoActual;
					else {
						if (fiSubLinea==0&&(fcPrECla.trim().equals("3")||fcPrECla.trim().equals("4")||fdPrEExterna!=0)&&fdDto!=0) {
							if (fcTDto.trim().equals("%"))
								fdImpoDto = fdImpoDto + fdImpoActual * fdDto / 100;
							else
								fdImpoDto = fdImpoDto + fdCan * fdDto;
						} else if (fiSubLinea!=0&&fcTipoLP.trim().equals("2")&&fdPrecio!=0) {
							if (fdDto!=0) {
								if (fcTDto.trim().equals("%"))
									fdImpoDto = fdImpoDto + fdImpoActual * fdDto / 100;
								else
									fdImpoDto = fdImpoDto + fdCan * fdDto;
							} else
								fdImpoDto = fdImpoDto + ((fdPrTarifa - fdPrecio) * fdCan);
						}
					}

					// FORZAR TARIFA
					fdImpoDto = fdImpoDto + fdPrGenerico * fdPrTarifa + fdPrPromo * fdPrTarifa + fdPrOferta * fdPrTarifa;

					pdDtoG += fdImpoDto;
				} while (cur.moveToNext());
			}
			cur.close();

		}
		catch (Exception e) {
			Toast.makeText(FrmImpri.this,"Error/n"+e.toString(),Toast.LENGTH_SHORT).show();
		}
		
		return pdDtoG;
	}
	
	/**
	 * A nonzero fiNCliDE points to another NUEVOCLI record, and the codes are read from that
	 * record, one level only. If no row is found, pcPDC and pcPDT keep their earlier values; null
	 * values become "0".
	 */
	private void nuevoCliPD(){
		Cursor cur;
		String sSQL = "Select fiNCliDE,fcNCliPDC, fcNCliPDT FROM NUEVOCLI WHERE  fiNCli_Ind = " + piDE;
		cur = db.rawQuery(sSQL, null);
		if (cur.moveToFirst()) {
			piNCliDE = cur.getInt(0);
	    	if (piNCliDE==0){
	    		pcPDC = cur.getString(1);
	    		pcPDT = cur.getString(2);
	    	}
	    	else
	    	{
	    		Cursor cur2;
	    		String sSQL2= "Select fcNCliPDC, fcNCliPDT FROM NUEVOCLI WHERE  fiNCli_Ind = " + cur.getInt(0);
	    		cur2 = db.rawQuery(sSQL2, null);
	    		if (cur2.moveToFirst()) {
	    			pcPDC = cur2.getString(0);
	    			pcPDT = cur2.getString(1);
	    		}
	    		cur2.close();
	    	}
		}
		cur.close();
		
		if (pcPDC==null)
			pcPDC="0";
		if (pcPDT==null)
			pcPDT="0";
	}
	
	/**
	 * Looks for sServer + ".jpg" in the signatures folder. If the file is missing, pcDatosFirma
	 * and pcDatosPobFirma keep their earlier values.
	 */
	private void leerFirma (String sServer) throws IOException{
		File Carpeta;
		File Fichero;
		String sNomFichero;
		String PATH;
		try {
			sNomFichero=sServer+".jpg";
			
			PATH = MdShared.RutaFirmas(getApplicationContext());
			Carpeta = new File(PATH);
			
			
			Fichero = new File(Carpeta, sNomFichero);
			
			if (Fichero.exists()){
				ExifInterface exif = new ExifInterface(Fichero.getAbsolutePath());
				pcDatosFirma = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
				pcDatosPobFirma=exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
				// String concatenation turns a missing attribute into the text "null".
				pcDatosPobFirma += " (" + exif.getAttribute(ExifInterface.TAG_GPS_DEST_LATITUDE_REF); 
				pcDatosPobFirma += " " + exif.getAttribute(ExifInterface.TAG_GPS_DEST_LONGITUDE_REF) + ")";
				exif.saveAttributes();
				exif.getAttribute(ExifInterface.TAG_GPS_DEST_LATITUDE_REF);
			}
		} catch (Exception e) {
			// Any failure shows an empty toast and is otherwise swallowed.
			Toast.makeText(FrmImpri.this,"",Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * mPrinter is static, so it is shared by every instance of this activity. Registering this
	 * activity as listener routes the printer's receive callbacks here. Returns false if the
	 * printer cannot be constructed.
	 */
	private boolean initializeObject() {
		Printer printer;
		try {
			printer = mPrinter = new Printer(6, 0, this);
		} catch (Exception e) {
			return false;
		}
		printer.setReceiveEventListener(this);
		return true;
	}

	/**
	 * Stops at the first failing step, so nothing is printed when the receipt data cannot be
	 * built.
	 */
	private boolean runPrintReceiptSequence() {
		if (!createReceiptData())
			return false;

		if (!printData())
			return false;

		return true;
	}
}
