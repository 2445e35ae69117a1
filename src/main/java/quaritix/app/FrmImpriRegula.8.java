package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import java.io.OutputStream;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;

public class FrmImpriRegula extends Activity {
   OutputStream mmOutputStream;
   private String pcFechaRegularizacion;
   private String pcIAgr;
   private String pcIDes;
   private String pcIExi;
   private String pcIImp;
   private String pcIRes;
   private String pcITar;
   private String pcIUnd;
   private int piRetardoBT;
   private int piRetardoBTli;
   private int piUSUImp;
   private Integer piERROR_CODE=0;
   private String pcERROR_MENS="";
   private String pcWTITU="";
   private int[] piWLIN=new int[50];
   private boolean plEmpieza=false;
   private boolean plImprimiendo=false;
   private ProgressDialog progress;

   // Prints the regularization listing to the printer output stream and reports any error.
   private class ImprimiendoBT_1 extends AsyncTask<String,Integer,Integer> {
      private GestorBD myBBTAdapter;
      private SQLiteDatabase dbT;
      @Override
      protected void onPreExecute() {
         progress.setTitle("Imprimiendo documento....");
         progress.setMessage("Por favor espere.......");
         // Not cancelable, so the dialog stays up until the task ends.
         progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
         progress.setIndeterminate(true);
         progress.show();

      }

      @Override
      protected Integer doInBackground(String... arg0) {
         String lcLINWRK="";
         String lcLOTUNO="";
         myBBTAdapter=new GestorBD(getApplicationContext());
         dbT=myBBTAdapter.getWritableDatabase();
         try {
            // An error message that is already set skips all printing, and onPostExecute then
            // shows that message.
            if (!pcERROR_MENS.trim().equals("")) {
               return null;
            }
            Retardo(piRetardoBT);
            CargaCABEBT();
            // Result columns: 0 fcImpTip, 2 fcImpCond, 3 fcImpTx, 4 to 11 fcImpT1 to fcImpT9 (no
            // T3), 12 fdImpo. Rows come grouped by type, then by line number.
            Cursor cur1=dbT.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' OR TmpImp.fcImpTip = 'TZ'ORDER BY fcImpTip, fiImpLin",null);
            float lnTOTREG=0;
            int llPRIVEZ=1;
            // With no rows, neither the header nor the total is printed. Only the trailing blank
            // lines are written.
            if (cur1.moveToFirst()) {
                  do {
                     // The header is written once, just before the first row.
                     if (llPRIVEZ==1) {
                        llPRIVEZ=0;
                        // 10 spaces + 22 characters + 10 spaces gives a 42-character title, which
                        // is not padded to 60.
                        lcLINWRK = MdShared.Repite(" ",10)+"LISTADO REGULARIZACION"+MdShared.Repite(" ",10);
                        lcLINWRK=lcLINWRK+"\n";
                        mmOutputStream.write(lcLINWRK.getBytes());
                        // Left-padded to 59, plus one space, fills the 60-column width.
                        lcLINWRK = MdShared.LPAD("Fecha :"+pcFechaRegularizacion.trim(),59)+" ";
                        lcLINWRK=lcLINWRK+"\n";
                        mmOutputStream.write(lcLINWRK.getBytes());
                        lcLINWRK=MdShared.Repite("-",60)+"\n";
                        mmOutputStream.write(lcLINWRK.getBytes());
                        lcLINWRK=pcWTITU+"\n";
                        mmOutputStream.write(lcLINWRK.getBytes());
                        lcLINWRK=MdShared.Repite("-",60)+"\n";
                        mmOutputStream.write(lcLINWRK.getBytes());
                        if (piRetardoBTli!=0) {
                           Retardo(piRetardoBTli);
                        }
                     }
                     lcLINWRK="";
                     // A TZ in column 2 marks a lot line. It is indented by the width of column 0
                     // so the lot text lines up under column 2.
                     if (cur1.getString(2).trim().equals("TZ")) {//linea tecnica del articulo
                           if (piWLIN[0]!=0) {
                              lcLINWRK = MdShared.Repite(" ",piWLIN[0]);
                           }
                           if (piWLIN[1]!=0) {
                              lcLINWRK += " ";
                           }
                        lcLOTUNO = "";
                        // Optional parts are added only when not blank. The whole text is then cut
                        // or padded to piWLIN[2].
                        lcLOTUNO = "LOTE:"+cur1.getString(3).trim();
                        if (!cur1.getString(4).trim().equals("")) {
                           lcLOTUNO += " Cad:"+cur1.getString(4).trim();
                        }
                        if (!cur1.getString(5).trim().equals("")) {
                           lcLOTUNO += " Con:"+cur1.getString(5).trim();
                        }
                        if (!cur1.getString(10).trim().equals("")) {
                           lcLOTUNO += " Env:"+cur1.getString(10).trim();
                        }
                        if (!cur1.getString(11).trim().equals("")) {
                           lcLOTUNO += " Fab:"+cur1.getString(11).trim();
                        }
                        if (lcLOTUNO.length()>piWLIN[2]) {
                           lcLINWRK += lcLOTUNO.substring(0, piWLIN[2]);
                        } else {
                              lcLINWRK +=MdShared.RPAD(lcLOTUNO,piWLIN[2]);
                        }
                        if (piWLIN[3]!=0) {
                              lcLINWRK +=" ";
                        }
                     } else {
                        // A width of 0 drops the code column entirely.
                        if (piWLIN[0]!=0) {
                           lcLOTUNO = cur1.getString(4).trim();
                           if (lcLOTUNO.length()>piWLIN[0]) {
                              lcLINWRK += lcLOTUNO.substring(0, piWLIN[0]);
                           } else {
                              lcLINWRK +=MdShared.RPAD(lcLOTUNO,piWLIN[0]);
                           }
                        }
                        if (piWLIN[1]!=0) {
                           lcLINWRK += " ";
                        }
                        if (pcIDes.trim().equals("1")) {
                              // aqui su descripcion
                              lcLOTUNO = cur1.getString(5).trim();
                              if (lcLOTUNO.length()>piWLIN[2]) {
                                 lcLINWRK += lcLOTUNO.substring(0, piWLIN[2]);
                              } else {
                                 lcLINWRK +=MdShared.RPAD(lcLOTUNO,piWLIN[2]);
                              }
                              if (piWLIN[3]!=0) {
                                 lcLINWRK +=" ";
                              }
                           }
                     }
                     // Numeric-looking columns are left-padded, so they are right-aligned. Text
                     // columns are right-padded.
                     if (pcIExi.trim().equals("1")) {
                        lcLOTUNO = cur1.getString(6).trim();
                        if (lcLOTUNO.length()>piWLIN[4]) {
                           lcLINWRK += lcLOTUNO.substring(0, piWLIN[4]);
                        } else {
                           lcLINWRK +=MdShared.LPAD(lcLOTUNO,piWLIN[4]);
                        }
                        if (piWLIN[5]!=0) {
                           lcLINWRK +=" ";
                        }
                     }
                     if (pcIAgr.trim().equals("1")) {
                        lcLOTUNO = cur1.getString(8).trim();
                        if (lcLOTUNO.length()>piWLIN[6]) {
                           lcLINWRK += lcLOTUNO.substring(0, piWLIN[6]);
                        } else {
                           lcLINWRK +=MdShared.LPAD(lcLOTUNO,piWLIN[6]);
                        }
                        if (piWLIN[7]!=0) {
                           lcLINWRK +=" ";
                        }
                     }
                        if (pcIRes.trim().equals("1")) {
                           lcLOTUNO = cur1.getString(9).trim();
                           if (lcLOTUNO.length()>piWLIN[8]) {
                              lcLINWRK += lcLOTUNO.substring(0, piWLIN[8]);
                           } else {
                              lcLINWRK +=MdShared.LPAD(lcLOTUNO,piWLIN[8]);
                           }
                           if (piWLIN[9]!=0) {
                              lcLINWRK +=" ";
                           }
                        }
                     if (pcITar.trim().equals("1")) {
                        lcLOTUNO = cur1.getString(10).trim();
                        if (lcLOTUNO.length()>piWLIN[10]) {
                           lcLINWRK += lcLOTUNO.substring(0, piWLIN[10]);
                        } else {
                           lcLINWRK +=MdShared.LPAD(lcLOTUNO,piWLIN[10]);
                        }
                        if (piWLIN[11]!=0) {
                           lcLINWRK +=" ";
                        }
                     }
                     // aqui importe de la linea
                     if (pcIImp.trim().equals("1")) {
                        lcLOTUNO = cur1.getString(11).trim();
                        if (lcLOTUNO.length()>piWLIN[12]) {
                           lcLINWRK += lcLOTUNO.substring(0, piWLIN[12]);
                        } else {
                           lcLINWRK +=MdShared.LPAD(lcLOTUNO,piWLIN[12]);
                        }
                        if (piWLIN[13]!=0) {
                           lcLINWRK +=" ";
                        }
                     }
                     if (pcIUnd.trim().equals("1")) {
                        lcLOTUNO = cur1.getString(7).trim();
                        if (lcLOTUNO.length()>piWLIN[14]) {
                           lcLINWRK += lcLOTUNO.substring(0, piWLIN[14]);
                        } else {
                           lcLINWRK +=MdShared.LPAD(lcLOTUNO,piWLIN[14]);
                        }
                        if (piWLIN[15]!=0) {
                           lcLINWRK +=" ";
                        }
                     }
                     // Every body line is forced to exactly 60 characters. For example, 45
                     // characters get 15 spaces, and 70 characters lose the last 10.
                     if (lcLINWRK.length()>60) {
                        lcLINWRK = lcLINWRK.substring(0,60);
                     } else {
                        lcLINWRK = MdShared.RPAD(lcLINWRK,60);
                     }
                     lcLINWRK=lcLINWRK+"\n";
                     mmOutputStream.write(lcLINWRK.getBytes());
                     // The total adds fdImpo from every printed row, lot lines included. It is
                     // summed as a float.
                     lnTOTREG = lnTOTREG + cur1.getFloat(12);
                     // An optional per-line pause; 0 disables it.
                     if (piRetardoBTli!=0) {
                        Retardo(piRetardoBTli);
                     }
                  } while (cur1.moveToNext());
               }
               cur1.close();
               // A total of exactly zero prints no total line.
               if (lnTOTREG!=0) {
                  lcLINWRK = MdShared.LPAD(" TOTAL REGULARIZACION "+fFormataImp(lnTOTREG,piUSUImp,2),59)+" ";
                  lcLINWRK=lcLINWRK+"\n";
                  mmOutputStream.write(lcLINWRK.getBytes());
               }
               Retardo(piRetardoBT);
                  // Two blank 60-character lines close the listing.
                  lcLINWRK=MdShared.Repite(" ",60)+"\n";
                  mmOutputStream.write(lcLINWRK.getBytes());
                  lcLINWRK=MdShared.Repite(" ",60)+"\n";
                  mmOutputStream.write(lcLINWRK.getBytes());
                  // These flags are set only when the whole listing was written without an
                  // exception.
                  plEmpieza=true;
                  plImprimiendo=true;
            } catch (NullPointerException e) {
                  // Code 7 is a null reference while printing; every other exception is code 8.
                  // Both prefix the message with "Imprimiendo".
                  piERROR_CODE=7; // al imprimir
                  pcERROR_MENS="Imprimiendo "+e.getMessage();
            } catch (Exception e) {
                  piERROR_CODE=8; // al imprimir
                  pcERROR_MENS="Imprimiendo "+e.getMessage();
        }
         return null;
      }
      @Override
      protected void onPostExecute(Integer msg) {
         String lcFASE="";
         Retardo(piRetardoBT);
         String lcTERROR=pcERROR_MENS;
         // A code not listed here leaves the phase text empty.
         switch (piERROR_CODE) {
            case 3:
            case 4:// al buscar dispositivo
               lcFASE="(Buscando dispositivo)";
               break;
            case 5:// al abrir
            case 6:// al abrir
               lcFASE="(Abriendo dispositivo)";
               break;
            case 7: // al imprimir
            case 8: // al imprimir
               lcFASE="(Imprimiendo en dispositivo)";
               break;
            case 9: // al cerrar
               lcFASE="(Cerrando dispositivo)";
               break;
         }
         // The dialog appears only when there is message text; an error code without a message
         // shows nothing.
         if (!lcTERROR.trim().equals("")) {
            AvisoSale("ERROR IMPRESION",lcFASE,lcTERROR);
         }
      }
   }

}
