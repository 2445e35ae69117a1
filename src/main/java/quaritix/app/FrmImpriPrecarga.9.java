package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import java.util.Locale;
import quaritix.bbdd.GestorBD;
import quaritix.beans.Agente;
import quaritix.beans.MdShared;

public class FrmImpriPrecarga extends Activity{

  private int piAge;
  private String pcShLicencia,pcITar,pcIDes,pcIExi,pcIAgr,pcIUnd,pcIRes,pcIImp;
  private int piRetardoBT, piXXPapel,piXXCorte,piRetardoBTli;
  private Agente oAgente;

  private Integer piERROR_CODE=0;
  private String pcERROR_MENS="";
  private ProgressDialog progress;
  private ProgressDialog progress2;
  private boolean plEmpieza=false, plImprimiendo=false, plFind=false,plOpen=false,plBT=false, plPDF=false;
  private String pcWTITU="";

  OutputStream mmOutputStream;
  private int[] piWLIN=new int[50];

    private class ImprimiendoBT extends AsyncTask<String,Integer,Integer>
    {
        private GestorBD myBBTAdapter;
        private SQLiteDatabase dbT;

        protected void onPreExecute()
        {
            progress.setTitle("Imprimiendo documento....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        protected Integer doInBackground(String... params)
        {
            myBBTAdapter=new GestorBD(getApplicationContext());
            dbT=myBBTAdapter.getWritableDatabase();
            try
            {
              // If an earlier step left an error message, nothing is printed and the message is
              // reported in onPostExecute.
              if (!pcERROR_MENS.trim().equals("")){ return null; }

              Retardo(piRetardoBT);
              CargaCABEBT();

              float lfComTot=0;
              int liContaLine=0;
              String lcArticulo;
              boolean lPRIMERA=true;
              // The ORDER BY on fcImpTip puts all 'L' rows before 'M' rows, and both before 'TZ'
              // rows.
              Cursor myCURTIEM = dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, " +
                                              "fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo "+
                                              "FROM TmpImp "+
                                              "WHERE TmpImp.fcImpTip = 'L' "+
                                              "OR TmpImp.fcImpTip = 'M' "+
                                              "OR TmpImp.fcImpTip = 'TZ'"+
                                              "ORDER BY fcImpTip, fiImpLin", null);

              if (myCURTIEM.moveToFirst())
              {
                while (true)
                {
                  if (lPRIMERA){
                     lPRIMERA=false;
                     // Cabecera del listado
                     if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT")
                        || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR"))
                     {
                         // For these licences, two blank 60-character lines go before the header,
                         // and both count toward the page length.
                         lcArticulo = MdShared.Repite(" ",60);
                         mmOutputStream.write(lcArticulo.getBytes());
                  	     lcArticulo = MdShared.Repite(" ",60);
                         mmOutputStream.write(lcArticulo.getBytes());
                         liContaLine+=2;                        
                     }
                     // The agent number is zero-padded to three digits, so 7 prints as "007".
                     lcArticulo =MdShared.Repite(" ",15)+"  "+"LISTADO PRECARGA "+" Agente("+String.format(Locale.getDefault(),"%03d",piAge)+")"+MdShared.Repite(" ",14);
                  	 mmOutputStream.write(lcArticulo.getBytes());
                     liContaLine+=1;
                     lcArticulo=MdShared.LPAD("Fecha :"+getFechaActual()+"  "+getHoraActual(),60);
                     // The date line and the title are each written between pSUBRASI and pSUBRANO.
                     pSUBRASI();
                     mmOutputStream.write(lcArticulo.getBytes());
                     pSUBRANO();
                     lcArticulo=pcWTITU;
                     pSUBRASI();
                     mmOutputStream.write(lcArticulo.getBytes());
                     pSUBRANO();
                     liContaLine+=2;
                     if(piRetardoBTli!=0) { Retardo(piRetardoBTli); }
                  }

                  // The test uses column 2 (fcImpCond), not fcImpTip. A "TZ" row prints as a lot
                  // line: the code column is blanked so the lot text lines up under the
                  // description column.
                  if (myCURTIEM.getString(2).trim().equals("TZ"))
                  {
                      lcArticulo="";
                      // piWLIN holds pairs: an even index is a column width, and a nonzero odd
                      // index adds one separator space after that column.
                      if (piWLIN[0]!=0){ lcArticulo=MdShared.Repite(" ",piWLIN[0]); }
                      if (piWLIN[1]!=0){ lcArticulo+=" ";}
                      String lcLote="LOTE:"+myCURTIEM.getString(3).trim();
                      if (!myCURTIEM.getString(4).trim().equals(""))
                         { lcLote+=" Cad:"+myCURTIEM.getString(4).trim(); }
                      if (!myCURTIEM.getString(5).trim().equals(""))
                         { lcLote+=" Con:"+myCURTIEM.getString(5).trim(); }
                      if (!myCURTIEM.getString(10).trim().equals(""))
                         { lcLote+=" Env:"+myCURTIEM.getString(10).trim(); }
                      if (!myCURTIEM.getString(11).trim().equals(""))
                         { lcLote+=" Fab:"+myCURTIEM.getString(11).trim(); }

                      // The lot text is cut or right-padded to the description width, piWLIN[2].
                      if (lcLote.length()>piWLIN[2]){ lcLote=lcLote.substring(0, piWLIN[2]);} else{ lcLote=MdShared.RPAD(lcLote,piWLIN[2]);}
          	          if (piWLIN[3]!=0){ lcLote+=" "; }
                      lcArticulo+=lcLote;
                  }else{
                     // Detalle de articulos: codigo del articulo con la longitud de la columna 0
          			     lcArticulo="";
          			     if (piWLIN[0]!=0){
          				      lcArticulo = myCURTIEM.getString(4).trim();
          				      // Text columns are left-aligned with RPAD, numeric ones
          				      // right-aligned with LPAD. Any value longer than its width is
          				      // truncated.
          				      if (lcArticulo.length()>piWLIN[0]){ lcArticulo=lcArticulo.substring(0, piWLIN[0]);} else{ lcArticulo=MdShared.RPAD(lcArticulo,piWLIN[0]);}
          		 		  }
          			     if (piWLIN[1]!=0){ lcArticulo+=" ";}

          				   if (pcIDes.trim().equals("1"))
          				   {
          				      String lcDes = myCURTIEM.getString(5).trim();
          				      if (lcDes.length()>piWLIN[2]){ lcDes=lcDes.substring(0, piWLIN[2]);} else{ lcDes=MdShared.RPAD(lcDes,piWLIN[2]);}
          				      if (piWLIN[3]!=0){ lcDes+=" "; }
          				      lcArticulo+=lcDes;
                     }
                  }

          			  // These optional columns are added to lot lines as well as article lines,
          			  // reading the same cursor columns.
          			  if (pcIExi.trim().equals("1"))
          			  {
          	          String lcTmp =  myCURTIEM.getString(6).trim();
          	 			    if (lcTmp.length()>piWLIN[4]){ lcTmp=lcTmp.substring(0, piWLIN[4]);} else{ lcTmp=MdShared.LPAD(lcTmp,piWLIN[4]);}
          				    if (piWLIN[5]!=0){ lcTmp+=" "; }
          				    lcArticulo+=lcTmp;
          			  }

                if (pcIAgr.trim().equals("1"))
          			  {
          	          String lcTmp =  myCURTIEM.getString(8).trim();
          	 			    if (lcTmp.length()>piWLIN[6]){ lcTmp=lcTmp.substring(0, piWLIN[6]);} else{ lcTmp=MdShared.LPAD(lcTmp,piWLIN[6]);}
          				    if (piWLIN[7]!=0){ lcTmp+=" "; }
          				    lcArticulo+=lcTmp;
          			  }

          			  if (pcIRes.trim().equals("1"))
          	      {
          	          String lcTmp =  myCURTIEM.getString(9).trim();
          	 			    if (lcTmp.length()>piWLIN[8]){ lcTmp=lcTmp.substring(0, piWLIN[8]);} else{ lcTmp=MdShared.LPAD(lcTmp,piWLIN[8]);}
          				    if (piWLIN[9]!=0){ lcTmp+=" "; }
          				    lcArticulo+=lcTmp;
          			  }

          				if (pcITar.trim().equals("1"))
          				{
          				   String lcTmp = myCURTIEM.getString(10).trim();
          				   if (lcTmp.length()>piWLIN[10]){ lcTmp=lcTmp.substring(0, piWLIN[10]);} else{ lcTmp=MdShared.LPAD(lcTmp,piWLIN[10]);}
          				   if (piWLIN[11]!=0){ lcTmp+=" "; }
          	 		    	  lcArticulo+=lcTmp;
          				}

          			  if (pcIImp.trim().equals("1"))
          				{
          				  String lcTmp = myCURTIEM.getString(11).trim();
          				  if (lcTmp.length()>piWLIN[12]){ lcTmp=lcTmp.substring(0, piWLIN[12]); }else{ lcTmp=MdShared.LPAD(lcTmp,piWLIN[12]);}
          				  if (piWLIN[13]!=0){ lcTmp+=" "; }
          			    lcArticulo+=lcTmp;
          				}

          				if (pcIUnd.trim().equals("1"))
          				{
          				  String lcTmp = myCURTIEM.getString(7).trim();
          				  if (lcTmp.length()>piWLIN[14]){ lcTmp=lcTmp.substring(0, piWLIN[14]); }else{ lcTmp=MdShared.LPAD(lcTmp,piWLIN[14]);}
          				  if (piWLIN[15]!=0){ lcTmp+=" "; }
          				  lcArticulo+=lcTmp;
          				}

                  // Lines are written with no terminator, so each one is forced to exactly 60
                  // characters. The line counter therefore treats every 60-character write as one
                  // printed line.
                  if (lcArticulo.length()>60)
                  {
          	  			  lcArticulo=lcArticulo.substring(0, 60);
                  }else{
          	  				 lcArticulo=MdShared.RPAD(lcArticulo,60);
                  }
                  mmOutputStream.write(lcArticulo.getBytes());
                  liContaLine+=1;
                  // fdImpo is added for every printed row, lot lines included.
                  lfComTot += myCURTIEM.getFloat(12);

                if(piRetardoBTli!=0){ Thread.sleep(piRetardoBTli); }

          			// Page-break threshold: paper length minus cut margin minus 3, and 2 fewer for
          			// the DSG licence. For example, piXXPapel 66 and piXXCorte 6 give 57 lines, or
          			// 55 for DSG.
          			int liSaltar=piXXPapel-piXXCorte-3;
          			if (pcShLicencia.trim().equals("DSG")){ liSaltar=liSaltar-2; }

          			// When a page is full, the running total is printed as "Suma y Sigue" if it is
          			// nonzero. The paper is then fed past the cut, and the header is repeated.
          			if (liContaLine>liSaltar)
          			{
          			  	if (lfComTot!=0)
          					{
          					   lcArticulo = MdShared.LPAD(" Suma y Sigue "+fFormataImp(lfComTot, 5, 2),60);
                       mmOutputStream.write(lcArticulo.getBytes());
        					 if (pcShLicencia.trim().equals("DSG")){ pSALTA(piXXCorte+4); }else{ pSALTA(piXXCorte+2); }
          				}
          				else{ if (pcShLicencia.trim().equals("DSG")){ pSALTA(piXXCorte+5); }else{ pSALTA(piXXCorte+3); }}

          				// The counter restarts at zero; the header lines written below are counted
          				// again from here.
          				liContaLine=0;
          		if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT")
                      || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR"))
          			{
          				lcArticulo = MdShared.Repite(" ",60);
                        mmOutputStream.write(lcArticulo.getBytes());
                    	lcArticulo = MdShared.Repite(" ",60);
                        mmOutputStream.write(lcArticulo.getBytes());
          				liContaLine+=2;
          			}

                        lcArticulo =MdShared.Repite(" ",15)+"  "+"LISTADO PRECARGA "+" Agente("+String.format(Locale.getDefault(),"%03d",piAge)+")"+MdShared.Repite(" ",14);
                        mmOutputStream.write(lcArticulo.getBytes());
                        lcArticulo=MdShared.LPAD("Fecha :"+getFechaActual()+"  "+getHoraActual(),60);
                        pSUBRASI();
                        mmOutputStream.write(lcArticulo.getBytes());
                        pSUBRANO();
                        lcArticulo=pcWTITU;
                        pSUBRASI();
                        mmOutputStream.write(lcArticulo.getBytes());
                        pSUBRANO();
                        liContaLine+=3;
                        if(piRetardoBTli!=0) { Retardo(piRetardoBTli); }
              }

              if (!myCURTIEM.moveToNext()){ break; }
              lcArticulo="";
              }
            }
            myCURTIEM.close();
            // The final total is printed only when the sum is nonzero.
            if (lfComTot!=0)
            {
              lcArticulo = MdShared.LPAD(" TOTAL PRECARGA"+fFormataImp(lfComTot, 5, 2),60);
              mmOutputStream.write(lcArticulo.getBytes());
              liContaLine+=1;
            }

              Retardo(piRetardoBT);
              // Feeds the rest of the page. For example, piXXPapel 66 with 20 lines used feeds 46.
              pSALTAFINAL(piXXPapel-liContaLine);
              // These flags are set only when the whole listing was written without an exception.
              plEmpieza=true;
              plImprimiendo=true;

            } catch (NullPointerException ex) {
                piERROR_CODE=7;
                pcERROR_MENS="Imprimiendo "+ex.getMessage();
            } catch (Exception ex) {
                piERROR_CODE=8;
                pcERROR_MENS ="Imprimiendo "+ex.getMessage();
            }
            return null;
    }

     protected void onPostExecute(Integer result)
     {
          Retardo(piRetardoBT);
          String lcTipoERROR="";
          switch(piERROR_CODE){
            case 3:
            case 4:
              lcTipoERROR="(Buscando dispositivo)";
            break;
            case 5:
            case 6:
              lcTipoERROR="(Abriendo dispositivo)";
            break;
            case 7:
            case 8:
              lcTipoERROR="(Imprimiendo en dispositivo)";
            break;
            case 9:
              lcTipoERROR="(Cerrando dispositivo)";
            break;
          }
          // An error is shown whenever a message exists, even if its code has no label. Otherwise
          // the user must confirm that printing finished.
          if (!pcERROR_MENS.trim().equals("")){
             AvisoSale("ERROR IMPRESION",lcTipoERROR,pcERROR_MENS);
          } else{
               DialogoAviso("Impresion","\u00bfConfirma que ha finalizado la impresion?","",true,true,true);
          }
     }
  }

   /**
    * Locates and, if needed, opens the Bluetooth printer and loads the data, or only loads the
    * data for PDF output. It then starts the matching output step.
    */
   private class Hilo extends AsyncTask<String,Integer,Integer> {

     protected void onPreExecute()
     {
        progress2.setTitle("leyendo informaci\u00f3n....");
        progress2.setMessage("Por favor espere.......");
        progress2.setCancelable(false);
        progress2.setIndeterminate(true);
        progress2.show();
     }

     protected Integer doInBackground(String... params)
     {
        if (plBT){
           plFind=findBT();
           if (plFind){
              // La impresora tipo 3 no necesita abrir la conexion
              if (oAgente.getImpresora()!=3){
                 plOpen=openBT();
              }else{
                 plOpen=true;
              }
              if (plOpen){
                 CargaDatos();
              }else{
                 // Code 3 here means the connection failed. This class labels it as a Bluetooth
                 // connection error, while ImprimiendoBT labels code 3 as a device search.
                 piERROR_CODE=3;
                 pcERROR_MENS="No se ha podido establecer conexion";
              }
           }else{
              piERROR_CODE=4;
              pcERROR_MENS="No encuentra dispositivo";
           }
        } else if (plPDF){
           CargaDatos();
        }
        return null;
     }

     protected void onPostExecute(Integer result)
     {
        progress2.dismiss();
        Retardo(piRetardoBT);
        String lcTipoERROR="";
        switch(piERROR_CODE){
          case 3:
            lcTipoERROR="(Error en la conexion bluetooth)";
          break;
          case 4:
            lcTipoERROR="(Buscando dispositivo)";
          break;
          case 5:
          case 6:
            lcTipoERROR="(Abriendo dispositivo)";
          break;
          case 7:
          case 8:
            lcTipoERROR="(Imprimiendo en dispositivo)";
          break;
          case 9:
            lcTipoERROR="(Cerrando dispositivo)";
          break;
        }
        if (!pcERROR_MENS.trim().equals("")){
           AvisoSale("ERROR IMPRESION",lcTipoERROR,pcERROR_MENS);
        }
        else{
           if (plBT){
              ImpresionBT();
           } else if (plPDF){
              new CreandoPDF().execute();
           }
           // The output flags are cleared only on success; after an error they stay as they were.
           plPDF=false;
           plBT=false;
        }
     }
  }
}
