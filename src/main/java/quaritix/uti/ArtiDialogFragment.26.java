package quaritix.uti;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import quaritix.adapters.ComboAdapter;
import quaritix.adapters.ListViewPromAdapter;
import quaritix.beans.Articulo;
import quaritix.beans.Combo;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosLin;
import quaritix.beans.PromoDirRefes;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener
        , DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {
    public SQLiteDatabase db;
    public Articulo oArticulo;


    EditText etExDis, etExFut, etPedRec, etPedSer;
    private ListView lvPromociones;
    private LinearLayout lyPulsa;
    private ScrollView svPromo;
    ListViewPromAdapter adapterprom;

    private String pcErrWS,  pcExi = "", pcExiUnd, pcEXiD, pcExiDUnd, pcExiF, pcExiFUnd;
    private String pcEPDC, pcUnEPDC, pcEPDV, pcUnEPDV;
    private String pcTrasCan, pcTrasUnd;
    private String pcEDep;
    private boolean plErrWS;
    private PromoDirRefes oPromRefe;
    private Combo oComboRefe;
    Spinner spReferen;
    ComboAdapter adap;

    public interface onSubmitListener {
        void setOnSubmitListener(String texto, PedidosLin pedidosLin, boolean primerIndicador, boolean segundoIndicador);
    }


    /**
     *
     *cargaSpinner
     *
     */

    private void cargaSpRefe(Spinner sp) {

        try {
            if(oArticulo.getcGrefu().equals("1")){
                ArrayList<Combo> opciones = new ArrayList<>();

                String lcSQL = "Select * From promodirrefes ";
                Cursor c = db.rawQuery(lcSQL, null);
                if (c.moveToFirst()) {
                    // The spinner is shown whenever the table has rows, even if none is in date
                    // and the list stays empty.
                    spReferen.setVisibility(View.VISIBLE);
                    do {

                        // Column 4 is the start date and column 5 the end date; rows outside that
                        // range are left out.
                        if(Comprobarfecha(c.getString(4), c.getString(5))) {
                            // The code is zero-padded to three digits, so 7 becomes "007".
                            String codigo = String.format(Locale.getDefault(), "%03d", c.getInt(0));

                            String texto = c.getString(1) + " " + c.getString(2);
                            opciones.add(oComboRefe = new Combo(codigo, texto));
                        }
                    } while (c.moveToNext());
                }else{spReferen.setVisibility(View.GONE);}
                c.close();

                adap = new ComboAdapter(getActivity(), opciones);
                sp.setAdapter(adap);

                sp.setSelection(0);

            }else{spReferen.setVisibility(View.GONE);}
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Fills the promotion list and returns true only if at least one in-date row was added. It
     * returns false when the article has no grouping flag or when an error is shown as a toast.
     */
    private boolean cargaLvRefe(ListView lv){

        boolean bRetorno=false;
        ArrayList<Combo> opciones = new ArrayList<>();

        try{
            if(oArticulo.getcGrefu().equals("1")){

                String lcSQL = "Select * From promodirrefes ";
                Cursor c = db.rawQuery(lcSQL, null);
                if (c.moveToFirst()) {
                    svPromo.setVisibility(View.VISIBLE);
                    lvPromociones.setVisibility(View.VISIBLE);
                    //Añadimos los valores de la base de datos en el ArrayList
                    do{
                        if(Comprobarfecha(c.getString(4), c.getString(5))) {
                            String codigo = String.format(Locale.getDefault(), "%03d",c.getInt ( 0 ) );

                            String texto = c.getString( 1 ) +' '+ c.getString(2);
                            opciones.add(oComboRefe = new Combo(codigo, texto));
                        }
                    }while (c.moveToNext());
                }else{svPromo.setVisibility(View.GONE);lvPromociones.setVisibility(View.GONE);}
                c.close();

                adapterprom = new ListViewPromAdapter(getActivity(),opciones );
                lv.setAdapter(adapterprom);

            }else{svPromo.setVisibility(View.GONE);lvPromociones.setVisibility(View.GONE);}
            if(opciones.size()==0){
                bRetorno=false;}else bRetorno=true;
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }


        return bRetorno;

    }

    /**
     * Returns null when the index is zero or negative, or when the query fails.
     */
    private PromoDirRefes ObtenerRefe(int fiPDRF_ind) {

        try {
            if(fiPDRF_ind>0) {
                String lcSQL = "Select * From PROMODIRREFES WHERE fiPDRf_Ind = " + fiPDRF_ind ;
                Cursor c = db.rawQuery(lcSQL, null);
                if (c.moveToFirst()) {
                    oPromRefe=new PromoDirRefes (c.getInt(0),c.getString(1) ,c.getString(2),c.getFloat(3),c.getString(4),c.getString(5));
                }
                c.close();

                return oPromRefe;

            }else {return null;}
        } catch (Exception ignored) {
            return null;
        }
    }

    private boolean Comprobarfecha(String arc, String pve) {
        boolean bRetorno = false;
        SimpleDateFormat dtf = new SimpleDateFormat("yyyyMMdd", new Locale("es_ES"));
        Date fecha = new Date();

        try
        {
            // Formatting today and parsing it back drops the time of day, so equals() can match a
            // start or end date stored as yyyyMMdd.
            fecha = dtf.parse(dtf.format(fecha));
            Date pv=dtf.parse(arc);
            Date fchpve=dtf.parse(pve);
            // The range is inclusive at both ends: a row is valid on its first day, its last day
            // and every day between.
            if ((fecha.after(pv) && fecha.before(fchpve)) || (fecha.equals(pv) || (fecha.equals(fchpve))))
                bRetorno = true;
        }
        catch (Exception ignored) {}

        // Returns false when either date is null or not in yyyyMMdd form, because the parse
        // exception is swallowed.
        return bRetorno;
    }

    private float IvaArti(int pIntRefe){
        float nnRetorno=0;
        return nnRetorno;
    }

    /**
     * Drops, without rounding, all but pIntBucles decimals. Example: Trunca(2, 3.14159f) gives
     * 314.159 then 314, and 314 / 100 = 3.14. With 0 decimals it returns the integer part.
     */
    public float Trunca(int pIntBucles,float pIntNumero){

        int i;
        int lintDecimal = 1 ;
        float lcNumero;

        if(pIntBucles==0) {return (int) pIntNumero;}
        else {

            for (i = 0; i < pIntBucles; i++) lintDecimal = lintDecimal * 10;

            // The int cast cuts toward zero, so -2.78 with 2 decimals becomes -2.78 and -2.789
            // becomes -2.78.
            pIntNumero = (int) ( pIntNumero * lintDecimal );
            // pIntNumero is a float here, so the division keeps the decimals.
            lcNumero = (float) ( pIntNumero / lintDecimal );

            return lcNumero;
        }

    }

    public String pcShURL,pcShEmpresa; public int piShEjercicio;
    private String pcFechaRecibir,pcFechaServir;
    private Dialog DialogExistWS = null;
    public boolean plTiempo=false;

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;

    /**
     * Asks the stock web service for the article's figures and shows them in the four stock fields
     * when it finishes.
     */
    private class AsyncExisFuturo3 extends AsyncTask<String, Integer, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(final String... params) {

            request = new SoapObject(MdShared.NAMESPACE,"pleeexiwebservice");
            esperarXsegundos(2);

            request.addProperty("lcUsuario","ADM");
            request.addProperty("liEmpre", pcShEmpresa);
            request.addProperty("liDele", 0);
            request.addProperty("liDeleArt", 0);
            request.addProperty("liEjer", piShEjercicio);
            request.addProperty("lcArticulo", oArticulo.getCodigo());
            request.addProperty("liPre", oArticulo.getPrese());
            request.addProperty("liDeAlma",1);
            request.addProperty("liHaAlma",1);
            request.addProperty("lcAccion","A");
            request.addProperty("lfFeaRecibir",pcFechaRecibir);
            request.addProperty("lfFeaServir",pcFechaServir);

            // SOAP 1.1 envelope without .NET encoding; the result is read from bodyIn.
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER110);
            envelope.dotNet = false;
            envelope.bodyIn=true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

            androidHttpTransport.debug = false;
            try {

                androidHttpTransport.call(MdShared.SOAP_ACTION+"pleeexiwebservice", envelope);

                //Comprobar tipo de respuesta si es SoapFault....
                if( envelope.bodyIn instanceof SoapFault){

                    String str=((SoapFault) envelope.bodyIn).faultstring;
                    envelope.setAddAdornments(false);

                    pcExi="!!ERR CONNECT!!";
                    pcExiUnd="!!ERR CONNECT!!";
                    pcEXiD="!!ERR CONNECT!!";
                    pcExiDUnd="!!ERR CONNECT!!";
                    pcExiF="!!ERR CONNECT!!";
                    pcExiFUnd="!!ERR CONNECT!!";
                    pcEPDC="!!ERR CONNECT!!";
                    pcUnEPDC="!!ERR CONNECT!!";
                    pcEPDV="!!ERR CONNECT!!";
                    pcUnEPDV="!!ERR CONNECT!!";
                    pcTrasCan="!!ERR CONNECT!!";
                    pcTrasUnd="!!ERR CONNECT!!";
                    pcEDep="!!ERR CONNECT!!";
                    plTiempo=true;

                }
                else {

                    SoapObject resultsRequestSOAP =
                            (SoapObject)envelope.bodyIn;

                    if(resultsRequestSOAP.getClass() == SoapObject.class )
                    {
                        // Response properties are read by position: 1 to 13 map to the fields in
                        // this order, and property 0 is not read.
                        pcExi =resultsRequestSOAP.getProperty(1).toString().trim();
                        pcExiUnd = resultsRequestSOAP.getProperty(2).toString().trim();
                        pcEXiD = resultsRequestSOAP.getProperty(3).toString().trim();
                        pcExiDUnd = resultsRequestSOAP.getProperty(4).toString().trim();
                        pcExiF= resultsRequestSOAP.getProperty(5).toString().trim();
                        pcExiFUnd= resultsRequestSOAP.getProperty(6).toString().trim();
                        pcEPDC= resultsRequestSOAP.getProperty(7).toString().trim();
                        pcUnEPDC= resultsRequestSOAP.getProperty(8).toString().trim();
                        pcEPDV= resultsRequestSOAP.getProperty(9).toString().trim();
                        pcUnEPDV= resultsRequestSOAP.getProperty(10).toString().trim();
                        pcTrasCan= resultsRequestSOAP.getProperty(11).toString().trim();
                        pcTrasUnd= resultsRequestSOAP.getProperty(12).toString().trim();
                        pcEDep= resultsRequestSOAP.getProperty(13).toString().trim();

                        
                    }
                    else {
                        plErrWS=true;
                        pcErrWS="SoapEnvelope Error";
                    }
                }

            } catch (SoapFault e) {
                plErrWS=true;
                pcErrWS=e.getMessage().toString();
                e.printStackTrace();
            } catch (Exception e) {
                // After a SOAP fault body, plTiempo stays true and later exceptions only record
                // the message.
                if(plTiempo==false) {plErrWS = true;
                }
                pcErrWS=e.getMessage().toString();
                e.printStackTrace();
            }
            // The transport is reset after every call, whether it succeeded or failed.
            androidHttpTransport.reset();
            return null;

        }
        @Override
        protected void onProgressUpdate(final Integer... progreso) {}
        @Override
        protected void onPostExecute(final Void result) {
            lyPulsa.setEnabled(true);

            // Only the available, future, pending-receipt and pending-delivery figures are shown.
            // The rest are fetched but not displayed.
            etExDis.setText(pcEXiD);
            etPedRec.setText(pcEPDC);
            etPedSer.setText(pcEPDV);
            etExFut.setText(pcExiF);

            // All figures are cleared after display so the next request does not show old values.
            pcExi="";
            pcExiUnd="";
            pcEXiD="";
            pcExiDUnd="";
            pcExiF="";
            pcExiFUnd="";
            pcEPDC="";
            pcUnEPDC="";
            pcEPDV="";
            pcUnEPDV="";
            pcTrasCan="";
            pcTrasUnd="";
            pcEDep="";


            // On error the wait dialog is closed, the flag is cleared for the next request, the
            // message is shown and focus is restored.
            if(plErrWS==true){
                DialogExistWS.dismiss();
                plErrWS=false;
                Aviso("(Error Web-Service)"+pcErrWS);
                PonerFoco();
            }

        }
   }
}
