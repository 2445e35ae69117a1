package quaritix.app;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorAlmacen;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPrecarga;
import quaritix.bbdd.GestorTmpONE;
import quaritix.bbdd.GestorTrasCAB;
import quaritix.bbdd.GestorTrasLIN;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.Precarga;
import quaritix.beans.TmpONE;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoClave;
import quaritix.uti.DialogoEAN;
import quaritix.uti.PrecaDialogFragment;

/**
 * Fragment for entering preload lines by article code or scanned barcode. It receives results from
 * four dialogs through their listener interfaces, and all of its data work goes through the shared
 * db.
 */
public class FrmPrecarga extends Fragment  implements PrecaDialogFragment.onSubmitListener,DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener , DialogoBarras.onSubmitListener {

    private SQLiteDatabase db;
    private EditText etArticulo;
    private EditText etPrese;
    private TextView tvDescripcion;
    private TextView tvRes;
    private TextView tvTacto;
    
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorArt gestorART;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    private General oGeneral;
    private Agente oAgente;
    private GestorTmpONE gestorONE;
    private TmpONE oTmpONE;
    private String pcCodArt;
    private String pcPrese;
    private GestorAlmacen gestorALMA;
    private GestorTrasCAB gestorTRASCAB;
    private GestorTrasLIN gestorTRASLIN;
    private GestorAuditoria gestorAUDI;
    private GestorPrecarga gestorPRE;
    private int piFoco;
    private boolean plYaArti;
    private boolean plBarras;
    private String pcAgruBarras;
    private boolean plCalMaxUV;
    /**
     * Set by the Si/No buttons of DialogoAviso. It can be read once a blocking DialogoAviso(...,
     * true) call has returned.
     */
    private boolean plResul;
    DialogoBarras BarrDialogo;
    /**
     * True while the barcode choice dialog is open. setDevolver clears it.
     */
    private boolean plTesteandoEAN;
    /**
     * Number of decimals written for quantity and tare columns in RegrabaLinea.
     */
    private int piDeciCan;
    private Handler handler = null;
    private Dialog customDialog = null;   


    /**
     * Rewrites the Precarga row for the line's article and presentation, including the tare data
     * for all six packaging levels. It returns false only when an exception was shown to the user.
     * If no row matches, nothing is written and it still returns true.
     */
    private boolean RegrabaLinea(Precarga oPrecarga) {
    	String pcArti;
    	String pcPreEnv;
    	int piPress;
    	String pcSQL;
    	String pcSQLTay;
    	String pcCodEnv;
    	float pcImpEnv;
    	try
        {
            // An Envases setting of "0" turns packaging off, and the else branch zeroes all six
            // tare pairs.
            if (!oGeneral.getEnvases().trim().equals("0")){
                // Envase sin codigo o no encontrado: tara 0 y tara variable "0"
                pcCodEnv = "0";
                pcImpEnv = 0;
                // An empty or "-1" packaging code means there is no packaging at this level. The
                // same block repeats for Alm, Bas, Log, Com, Csm and Pes, and each one resets the
                // defaults first.
                if (!(oArticulo.getEAlm().trim().equals("") || oArticulo.getEAlm().trim().equals("-1")) ){
                    pcArti = oArticulo.getEAlm();
                    // Presentation is zero-padded to three digits, so 5 becomes "005".
                    pcPreEnv = String.format(Locale.getDefault(),"%03d",oArticulo.getPreEAlm());
                    // Existence is checked before gestorART loads the article. If the packaging
                    // article is missing, the level keeps tare 0 and code "0".
                    if (leeArt(pcArti, pcPreEnv)){
                        oArtEnv = gestorART.leeArt(pcArti, pcPreEnv,plCalMaxUV);
                        pcImpEnv = oArtEnv.getTara();
                        pcCodEnv = oArtEnv.getVArTara();
                    }
                }

                oPrecarga.setdEnvAlmTar(pcImpEnv);
                oPrecarga.setcEnvAlmTav(pcCodEnv);

                pcCodEnv = "0";
                pcImpEnv = 0;
                if (!(oArticulo.getEBas().trim().equals("") || oArticulo.getEBas().trim().equals("-1")) ){
                    pcArti = oArticulo.getEBas();
                    pcPreEnv = String.format(Locale.getDefault(),"%03d",oArticulo.getPreEBas());
                    if (leeArt(pcArti, pcPreEnv)){
                        oArtEnv = gestorART.leeArt(pcArti, pcPreEnv,plCalMaxUV);
                        pcImpEnv = oArtEnv.getTara();
                        pcCodEnv = oArtEnv.getVArTara();
                    }
                }
                oPrecarga.setdEnvBasTar(pcImpEnv);
                oPrecarga.setcEnvBasTav(pcCodEnv);

                pcCodEnv = "0";
                pcImpEnv = 0;
                if (!(oArticulo.getELog().trim().equals("") || oArticulo.getELog().trim().equals("-1")) ){
                    pcArti = oArticulo.getELog();
                    pcPreEnv = String.format(Locale.getDefault(),"%03d",oArticulo.getPreELog());
                    if (leeArt(pcArti, pcPreEnv)){
                        oArtEnv = gestorART.leeArt(pcArti, pcPreEnv,plCalMaxUV);
                        pcImpEnv = oArtEnv.getTara();
                        pcCodEnv = oArtEnv.getVArTara();
                    }
                }
                oPrecarga.setdEnvLogTar(pcImpEnv);
                oPrecarga.setcEnvLogTav(pcCodEnv);

                pcCodEnv = "0";
                pcImpEnv = 0;
                if (!(oArticulo.getECom().trim().equals("") || oArticulo.getECom().trim().equals("-1")) ){
                    pcArti = oArticulo.getECom();
                    pcPreEnv = String.format(Locale.getDefault(),"%03d",oArticulo.getPreECom());
                    if (leeArt(pcArti, pcPreEnv)){
                        oArtEnv = gestorART.leeArt(pcArti, pcPreEnv,plCalMaxUV);
                        pcImpEnv = oArtEnv.getTara();
                        pcCodEnv = oArtEnv.getVArTara();
                    }
                }
                oPrecarga.setdEnvComTar(pcImpEnv);
                oPrecarga.setcEnvComTav(pcCodEnv);

                pcCodEnv = "0";
                pcImpEnv = 0;
                if (!(oArticulo.getECsm().trim().equals("") || oArticulo.getECsm().trim().equals("-1")) ){
                    pcArti = oArticulo.getECsm();
                    pcPreEnv = String.format(Locale.getDefault(),"%03d",oArticulo.getPreECsm());
                    if (leeArt(pcArti, pcPreEnv)){
                        oArtEnv = gestorART.leeArt(pcArti, pcPreEnv,plCalMaxUV);
                        pcImpEnv = oArtEnv.getTara();
                        pcCodEnv = oArtEnv.getVArTara();
                    }
                }
                oPrecarga.setdEnvCsmTar(pcImpEnv);
                oPrecarga.setcEnvCsmTav(pcCodEnv);

                pcCodEnv = "0";
                pcImpEnv = 0;
                if (!(oArticulo.getEPes().trim().equals("") || oArticulo.getEPes().trim().equals("-1")) ){
                    pcArti = oArticulo.getEPes();
                    pcPreEnv = String.format(Locale.getDefault(),"%03d",oArticulo.getPreEPes());
                    if (leeArt(pcArti, pcPreEnv)){
                        oArtEnv = gestorART.leeArt(pcArti, pcPreEnv,plCalMaxUV);
                        pcImpEnv = oArtEnv.getTara();
                        pcCodEnv = oArtEnv.getVArTara();
                    }
                }
                oPrecarga.setdEnvPesTar(pcImpEnv);
                oPrecarga.setcEnvPesTav(pcCodEnv);
            }else{
                oPrecarga.setdEnvAlmTar(0);
                oPrecarga.setcEnvAlmTav("0");
                oPrecarga.setdEnvBasTar(0);
                oPrecarga.setcEnvBasTav("0");
                oPrecarga.setdEnvLogTar(0);
                oPrecarga.setcEnvLogTav("0");
                oPrecarga.setdEnvComTar(0);
                oPrecarga.setcEnvComTav("0");
                oPrecarga.setdEnvCsmTar(0);
                oPrecarga.setcEnvCsmTav("0");
                oPrecarga.setdEnvPesTar(0);
                oPrecarga.setcEnvPesTav("0");
            }


            pcArti = oPrecarga.getcArti();
            piPress = oPrecarga.getiPress();

            pcSQL = "SELECT fcPreTipArt FROM Precarga " +
                    "WHERE Precarga.fcPreArti = " + DatabaseUtils.sqlEscapeString(pcArti) + " AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(),"%03d",piPress);
            // Only an existing row is updated. This method never inserts.
            if (ExecuteScalar(pcSQL) > 0) {
                // Numbers are written straight into the SQL at fixed precision: units with 0
                // decimals, the CAN columns and packaging tares with 2, and quantity, tare and
                // packaging quantities with piDeciCan.
                pcSQLTay = "UPDATE Precarga SET fdPreUnd = " + FloatToString(oPrecarga.getdUnidades(), 0)
                        + ", fdPreCANAlm = " + FloatToString(oPrecarga.getdCANAlm(), 2)
                        + ", fdPreCANBas = " + FloatToString(oPrecarga.getdCANBas(), 2)
                        + ", fdPreCANLog = " + FloatToString(oPrecarga.getdCANLog(), 2)
                        + ", fdPreCANCom = " + FloatToString(oPrecarga.getdCANCom(), 2)
                        + ", fdPreCANCsm = " + FloatToString(oPrecarga.getdCANCsm(), 2)
                        + ", fdPreCan = " + FloatToString(oPrecarga.getdCantidad(), piDeciCan)
                        + ", fdPreTara = " + FloatToString(oPrecarga.getdTara(), piDeciCan);

                // Text values go in as ? parameters. Their order must match the bind array below:
                // SiEnv, then Cod and TaV for each level from Alm to Pes, then the article. That
                // makes 14 values in total.
                pcSQL = pcSQLTay + ", fcPreSiEnv = ?, fcPreEnvAlmCod = ?, fiPreEnvAlmPrs = " + String.format(Locale.getDefault(),"%d", oPrecarga.getiEnvAlmPrs())
                        + ", fdPreEnvAlmTar = " + FloatToString(oPrecarga.getdEnvAlmTar(), 2) + ", fcPreEnvAlmTaV = ?"
                        + ", fdPreEnvAlmCan = " + FloatToString(oPrecarga.getdEnvAlmCan(), piDeciCan)
                        + ", fcPreEnvBasCod = ?, fiPreEnvBasPrs = " + String.format(Locale.getDefault(),"%d", oPrecarga.getiEnvBasPrs())
                        + ", fdPreEnvBasTar = " + FloatToString(oPrecarga.getdEnvBasTar(), 2) + ", fcPreEnvBasTaV = ?"
                        + ", fdPreEnvBasCan = " + FloatToString(oPrecarga.getdEnvBasCan(), piDeciCan);

                pcSQLTay = pcSQL;
                pcSQL = pcSQLTay + ", fcPreEnvLogCod = ?, fiPreEnvLogPrs = " + String.format(Locale.getDefault(),"%d", oPrecarga.getiEnvLogPrs())
                        + ", fdPreEnvLogTar = " + FloatToString(oPrecarga.getdEnvLogTar(), 2) + ", fcPreEnvLogTaV = ?"
                        + ", fdPreEnvLogCan = " + FloatToString(oPrecarga.getdEnvLogCan(), piDeciCan)
                        + ", fcPreEnvComCod = ?, fiPreEnvComPrs = " + String.format(Locale.getDefault(),"%d", oPrecarga.getiEnvComPrs())
                        + ", fdPreEnvComTar = " + FloatToString(oPrecarga.getdEnvComTar(), 2) + ", fcPreEnvComTaV = ?"
                        + ", fdPreEnvComCan = " + FloatToString(oPrecarga.getdEnvComCan(), piDeciCan)
                        + ", fcPreEnvCsmCod = ?, fiPreEnvCsmPrs = " + String.format(Locale.getDefault(),"%d", oPrecarga.getiEnvCsmPrs())
                        + ", fdPreEnvCsmTar = " + FloatToString(oPrecarga.getdEnvCsmTar(), 2) + ", fcPreEnvCsmTaV = ?"
                        + ", fdPreEnvCsmCan = " + FloatToString(oPrecarga.getdEnvCsmCan(), piDeciCan)
                        + ", fcPreEnvPesCod = ?, fiPreEnvPesPrs = " + String.format(Locale.getDefault(),"%d", oPrecarga.getiEnvPesPrs())
                        + ", fdPreEnvPesTar = " + FloatToString(oPrecarga.getdEnvPesTar(), 2) + ", fcPreEnvPesTaV = ?"
                        + ", fdPreEnvPesCan = " + FloatToString(oPrecarga.getdEnvPesCan(), piDeciCan);

                // The presentation is left unquoted, so "005" is compared as the number 5.
                pcSQL = pcSQL + "  WHERE Precarga.fcPreArti = ? AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(),"%03d",piPress);
                db.execSQL(pcSQL, new Object[]{
                        String.valueOf(oPrecarga.getcSiEnv()),
                        String.valueOf(oPrecarga.getcEnvAlmCod()), String.valueOf(oPrecarga.getcEnvAlmTav()),
                        String.valueOf(oPrecarga.getcEnvBasCod()), String.valueOf(oPrecarga.getcEnvBasTav()),
                        String.valueOf(oPrecarga.getcEnvLogCod()), String.valueOf(oPrecarga.getcEnvLogTav()),
                        String.valueOf(oPrecarga.getcEnvComCod()), String.valueOf(oPrecarga.getcEnvComTav()),
                        String.valueOf(oPrecarga.getcEnvCsmCod()), String.valueOf(oPrecarga.getcEnvCsmTav()),
                        String.valueOf(oPrecarga.getcEnvPesCod()), String.valueOf(oPrecarga.getcEnvPesTav()),
                        String.valueOf(pcArti)});
            }

        } catch (Exception e) {
    		// Any failure is reported and the method returns false, whatever the step.
    		AvisoYN("ERROR (NuevaLinea)", e.getMessage() , getActivity());
    				return false;
    	}
    	return true;
    }


    /**
     * An empty article field ends the document. Otherwise only the current entry is reset, and
     * focus goes back to the article field.
     */
    private void Cancelar() {
        if ( etArticulo.getText().toString().trim().equals("") ){
            FinDOCU();
        }else{
            etArticulo.setText("");
            etPrese.setText("000");
            etPrese.setFocusable(false);
            tvDescripcion.setText("");
            tvRes.setText("");
            tvTacto.setText("");
            plYaArti = false;
            // Focus returns to the article field, and the presentation stays non-focusable until a
            // new article is read.
            piFoco = 1;
            plBarras = false;
            pcAgruBarras = "";
            gestorONE.Acerado();
            oTmpONE = null;
            PonerFoco();
        }
    }	

    /**
     * Reads longer than 15 characters go to the EAN dialog. Lengths 8, 12, 13 and 14 match EAN-8,
     * UPC-A, EAN-13 and GTIN-14 and are looked up as plain barcodes. Any other length is dropped.
     */
    private void LeidoScan(String pcLeido) {
        int nLon = pcLeido.length();
    	if  (nLon > 15){ 
    		DialogoEAN(pcLeido);
    	}else{
    		if ((nLon == 13) || (nLon == 8) || (nLon ==14) || (nLon ==12) ){
    			LeeBarras(pcLeido);
    		}else{
    	        etArticulo.setText("");
    	        etArticulo.requestFocus();
    		}
    	}
    }	


    /**
     * Looks a barcode up in CODBARR. No match clears the entry, one match loads that article and
     * presentation, and several matches let the user choose.
     */
    private void LeeBarras(String pcLeido) {
        String SqlBarr;
        Cursor oMarsor;
    	String pcBarra;
        String pcCodArt;
        int piPress;
        int nArti;
    	
    	try
        {
    		pcCodArt = "";
    		pcAgruBarras = "";
    		piPress = 0;
    		// The code is left-padded to 15 characters because the lookup compares it with
    		// fcBarrCod as a whole.
    		pcBarra = MdShared.LPAD(pcLeido,15);
    		SqlBarr="SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
    	 	oMarsor=db.rawQuery(SqlBarr,new String[]{pcBarra});
    	 	nArti = 0;
    	 	if (oMarsor.moveToFirst()) {
    	     		do {
    	     			// Columns are read by position from SELECT *, so this depends on CODBARR's
    	     			// column order: 2 is the article, 3 the presentation and 4 the grouping.
    	     			pcCodArt = oMarsor.getString(2);        		     		
    	     			piPress = oMarsor.getInt(3);        		     		
    	     			pcAgruBarras = oMarsor.getString(4);        		     		
		    			// Each row overwrites the values before it. They are only used when
		    			// exactly one row matched.
		    			nArti += 1;
    	     		} while(oMarsor.moveToNext());
    	     	}
    	     	// The cursor is closed before any dialog opens.
    	     	oMarsor.close();
    	     	if ( nArti == 0 ) {
                    DialogoAviso("", "Artículo inexistente", "", false);
    	     		Limpia();
    	     	}else{
    	     		if (nArti > 1 ){
    	     			EligeDialogoBarras(pcBarra);
    	     		}else{
    	     			LocalizadoArt(pcCodArt, String.format(Locale.getDefault(),"%03d",piPress));
    	     		}
    	     	}
        }
        catch(Exception ex)
        {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    
    /**
     * The dialog cannot be cancelled, so setDevolver is the only way out. It shares this
     * fragment's db and gets the agent's cVarWS.
     */
    private void EligeDialogoBarras(String pcBarras) {
        plTesteandoEAN = true;
        BarrDialogo = new DialogoBarras();
        BarrDialogo.mListener = this;
        BarrDialogo.setCancelable(false) ;
        BarrDialogo.db = db;
        BarrDialogo.pcBarras = pcBarras;
        BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();
        BarrDialogo.show(getFragmentManager(), "");
    }	

    @Override
    public void setDevolver (String pcYN, String pcCodArti, String pcPresentac) { 
        plTesteandoEAN = false;
    	if (pcYN.trim().equals("Y")) {
     			if (pcCodArti.trim().equals(""))  {
    	    	    Limpia();
    			}else{
    			    LocalizadoArt(pcCodArti, pcPresentac);
    			}
    	}else{
    	    Limpia();
    	}
    	BarrDialogo.dismiss();
    }	
    
    /**
     * Stores the code and presentation in the fields and marks the entry as coming from a barcode
     * before it checks anything. The article is drawn and the line dialog opened only after it is
     * both found and accepted by TestArticulo.
     */
    private void LocalizadoArt(String pcCodArt, String pcPrese) {
        try
        {
        	this.pcCodArt =  pcCodArt;
        	this.pcPrese = pcPrese;
        	plBarras = true;
        	
        	if  (leeArt( pcCodArt, pcPrese)) {
            	if (TestArticulo()) {
            		PintaArticulo();
            		DialogoLin("","",0);
            		
            	}else{
            	    Limpia();
            	}
        	}else{
                DialogoAviso("", "Artículo inexistente", "", false);
                Limpia();
            }
        } catch (Exception e) {
        	 Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }	



    /**
     * Every gestor shares db. This must run before any method that uses one of them.
     */
    private void CargaGestores() {

    	gestorGEN = new GestorGeneral(db);
    	gestorAGE = new GestorAgente(db);
        gestorPRE = new GestorPrecarga(db);


    	
    	gestorART = new GestorArt(db);
    	
    	gestorONE =  new GestorTmpONE(db);

    	gestorALMA = new GestorAlmacen(db);
    	gestorTRASCAB = new GestorTrasCAB(db);
    	gestorTRASLIN = new GestorTrasLIN(db);
    	gestorAUDI = new GestorAuditoria(db);
    	
    }
    
    private boolean CargaGenerales()
    {
        try
        {
            oGeneral = gestorGEN.leeGeneral();
        }
        catch(Exception ex)
        {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Needs oGeneral from CargaGenerales first. It returns false on an exception or when no agent
     * is found.
     */
    private boolean CargaAgente() {
        try
        {
        	oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        }
        catch(Exception ex)
        {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        	return false;
        }
    	return (oAgente != null);
    }

    /**
     * Removes the saved catalog and filter positions from "parametros". commit writes
     * synchronously.
     */
    public void DeleteCataPosi () {
        SharedPreferences preferencias=getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
    	preferencias.edit().remove("division").remove("familiaArt").remove("subfamiliaArt").remove("Filtro")
		.remove("SubFiltro").remove("posiArt")
		.remove("divCata").remove("famCata").remove("subfCata")
		.remove("posiCata").commit();
    }




    /**
     * With plYN false it only informs, and Aceptar returns focus. With plYN true the call blocks
     * until Si or No is pressed, and the answer is left in plResul.
     */
    public void DialogoAviso(String pcTitulo, String pcMsj1, String pcMsj2, boolean plYN) {
        try {

            if (plYN) {
                // El handler rompe el Looper.loop() de abajo al pulsar Si/No
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }

            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);

            TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
            tvTitulo.setText(pcTitulo);
            TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
            tvMsj1.setText(pcMsj1);
            TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            tvMsj2.setText(pcMsj2);

            LinearLayout llYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout llAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

            tvMsj1.setText(pcMsj1);

            if (!plYN){
                llYN.setVisibility(View.GONE);
                llAcep.setVisibility(View.VISIBLE);
            }else{
                llYN.setVisibility(View.VISIBLE);
                llAcep.setVisibility(View.GONE);

            }

            Button btNo = (Button) customDialog.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            Button btSi = (Button) customDialog.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul = true;

                    handler.sendMessage(handler.obtainMessage());

                    customDialog.dismiss();
                }
            });

            Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });
            customDialog.show();
        // A nested loop on this thread keeps DialogoAviso from returning. The exception thrown by
        // the handler unwinds out of Looper.loop(), and the catch below ends the wait.
        if (plYN) {
            try {
                Looper.loop();
            } catch (RuntimeException e2) {
                customDialog.dismiss();
            }
        }
        }catch(Exception e)
        {
            // Any failure while building or waiting closes the dialog instead of propagating.
            customDialog.dismiss();
        }

    }	

    /**
     * A blank title falls back to the fixed default. ACEPTAR closes the alert and returns focus to
     * the entry.
     */
    public void Aviso (String pcTitulo, String pcMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
    	if (pcTitulo.trim().equals("")){
    		builder.setTitle("Teradroid (Empresa Ejemplo)");
    	}else{
    		builder.setTitle(pcTitulo);
    	}
        builder.setMessage(pcMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,  int id) { 
            	dialog.cancel(); dialog.dismiss();
            	PonerFoco();
        }});
        AlertDialog alert = builder.create();
        alert.show();
    }
    



}
