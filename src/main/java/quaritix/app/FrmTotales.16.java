package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import quaritix.bbdd.GestorBD;

public class FrmTotales extends Activity
{

  private ProgressDialog progress ;

  //VARIABLES PDFs
  private int piXXLin=0,piLinYaImp=0 ;
  private String pcNomFac="", pcNomLogo="", pcFValorada="1";

  private Font arial = null , arialSmall = null, arial15 = null, arial20 = null;

  //Crear PDFs
  private class CreandoPDF extends AsyncTask<String, Integer, Integer>
  {
    private GestorBD myBBDAdapter = null;
    private SQLiteDatabase dbb = null;
    @Override
    protected void onPreExecute()
    {
      progress.setTitle("Generando pdf....");
      progress.setMessage("Por favor espere.......");
      // The dialog cannot be cancelled, so the user cannot leave while the file is being written.
      progress.setCancelable(false);
      progress.setIndeterminate(true);
      progress.show();
    }

    @Override
    protected Integer doInBackground(String... params)
    {
      myBBDAdapter = new GestorBD(getApplicationContext());
      dbb = myBBDAdapter.getWritableDatabase();
      try
      {
        int liForIni=0, liForFin=0;
        arial = FontFactory.getFont("Arial", 8);
        arial.setStyle(Font.BOLD);
        arialSmall = FontFactory.getFont("Arial", 6);
        arialSmall.setStyle(Font.BOLD);
        arial15 = FontFactory.getFont("Arial", 15);
        arial15.setStyle(Font.BOLD);
        arial20 = FontFactory.getFont("Arial", 20);
        arial20.setStyle(Font.BOLD);

        Document document = new Document(PageSize.LETTER);
        document.setMargins(36,36,36,36);
        PdfWriter.getInstance(document, new FileOutputStream(pcNomFac) );

        document.open();
        document.newPage();

        // A missing logo file is ignored so the PDF is still produced; other image errors reach
        // the outer handlers.
        try{
          Image imgLogo = com.itextpdf.text.Image.getInstance(pcNomLogo);
          imgLogo.scaleAbsolute(540,75);
          document.add(imgLogo);
        }catch (FileNotFoundException e){}

        document.add(new Paragraph("     "));

        // Pages hold 20 lines: liForIni is the count of full pages plus one, and liForFin is the
        // number of lines on the last, partial page. For 45 lines that gives 3 and 5 (two full
        // pages, then 5 lines). For 40 it gives 3 and 0, so the footer follows the second full
        // page. With 0 lines only the logo is written.
        liForIni = piXXLin / 20 + 1 ;
        int lifac = 0;
        String lcImportePie="";
        liForFin = piXXLin % 20 ;
        // This counts the lines already printed, starting from 1. Each page re-runs the query and
        // skips rows whose fiImpLin is below this mark, so no cursor has to stay open across
        // pages.
        piLinYaImp = 1;
        int NumPag =0;
        if (liForIni > 1){
          for( int i = 0 ; i  < liForIni - 1; i++ )
          {
            NumPag++;
            document.add(CABPDF(NumPag));
            Cursor liSelec = dbb.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
            if(liSelec.moveToFirst())
            {
              lifac = 0;
              do
              {
                if(liSelec.getInt(1) >= piLinYaImp )
                {
                  document.add(LINEAPDF(liSelec.getString(4).trim(), liSelec.getString(5).trim(), liSelec.getString(7).trim(), liSelec.getString(6).trim(), liSelec.getString(8).trim(), liSelec.getString(9).trim(), liSelec.getString(10).trim(), liSelec.getString(11).trim()));
                  piLinYaImp++;
                  lifac++;
                }
              }
              while(liSelec.moveToNext() && lifac < 21);
            }
            liSelec.close();
            // With no partial page, the footer closes the last full page instead of a new page
            // being started.
            if ( liForFin == 0 && NumPag == liForIni - 1 )
            {
              // A pcFValorada of "0" leaves out the footer title; the 'Q' footer rows are still
              // printed.
              if(!pcFValorada.trim().equals("0"))
              {
                document.add(new Paragraph(" "));
                document.add(TITUPIEPDF());
              }
              Cursor liSelecPie = dbb.rawQuery("SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1", null);
              if(liSelecPie.moveToFirst())
              {
                do
                {
                  lcImportePie = liSelecPie.getString(0).trim();
                }
                while(liSelecPie.moveToNext());
              }
              liSelecPie.close();
              Cursor liSelecTp = dbb.rawQuery("SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM TmpImp WHERE TmpImp.fcImpTip = 'Q'ORDER BY fcImpTip, fiImpLin", null);
              int lifacTp = 0;
              if(liSelecTp.moveToFirst())
              {
                do
                {
                  document.add(PIEPDF(
                      liSelecTp.getString(1).trim(),
                      liSelecTp.getString(2).trim(),
                      liSelecTp.getString(3).trim(),
                      liSelecTp.getString(4).trim(),
                      liSelecTp.getString(5).trim(),
                      liSelecTp.getString(6).trim(),
                      liSelecTp.getString(7).trim(),
                      lifacTp == 0 ? lcImportePie : ""
                  ));
                  lifacTp++;
                }
                while(liSelecTp.moveToNext());
              }
              liSelecTp.close();
            }
            else
            {
              document.newPage();
            }
          }
        }

        if ( liForFin != 0)
        {
          // The partial page is numbered after the full pages.
          document.add(CABPDF(NumPag + 1));
          Cursor liSelec = dbb.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin", null);
          if(liSelec.moveToFirst())
          {
            lifac = 0;
            do
            {
              if(liSelec.getInt(1) >= piLinYaImp )
              {
                document.add(LINEAPDF(liSelec.getString(4).trim(), liSelec.getString(5).trim(), liSelec.getString(7).trim(), liSelec.getString(6).trim(), liSelec.getString(8).trim(), liSelec.getString(9).trim(), liSelec.getString(10).trim(), liSelec.getString(11).trim()));
                piLinYaImp++;
                lifac++;
              }
            }
            while(liSelec.moveToNext() && lifac < liForFin + 1);
          }
          liSelec.close();

          // Blank lines pad the last page up to 20 rows, so the footer sits at the same height as
          // after a full page.
          for (int i = 0 ; i < 20 - liForFin; i++)
          {
            document.add(new Paragraph(" "));
          }

          if(!pcFValorada.trim().equals("0"))
          {
            document.add(TITUPIEPDF());
          }
          Cursor liSelecPie = dbb.rawQuery("SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1", null);
          if(liSelecPie.moveToFirst())
          {
            do
            {
              lcImportePie = liSelecPie.getString(0).trim();
            }
            while(liSelecPie.moveToNext());
          }
          liSelecPie.close();
          Cursor liSelecTp = dbb.rawQuery("SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM TmpImp WHERE TmpImp.fcImpTip = 'Q'ORDER BY fcImpTip, fiImpLin", null);
          int lifacTp = 0;
          if(liSelecTp.moveToFirst())
          {
            do
            {
              document.add(PIEPDF(
                  liSelecTp.getString(1).trim(),
                  liSelecTp.getString(2).trim(),
                  liSelecTp.getString(3).trim(),
                  liSelecTp.getString(4).trim(),
                  liSelecTp.getString(5).trim(),
                  liSelecTp.getString(6).trim(),
                  liSelecTp.getString(7).trim(),
                  lifacTp == 0 ? lcImportePie : ""
              ));
              lifacTp++;
            }
            while(liSelecTp.moveToNext());
          }
          liSelecTp.close();
        }
        document.close();
      }

      catch ( FileNotFoundException e ) { Aviso( e.getMessage() ); }
      catch ( DocumentException e ) { Aviso( e.getMessage() ); }
      catch ( Exception e ) { Aviso(e.getMessage()); }
      return null;
    }

    @Override
    protected void onPostExecute(Integer param)
    {
      progress.dismiss();
      // The database opened in doInBackground is closed only here, after the background work ends.
      // This runs, and AbrirPDF is called, even when generation failed, because every exception is
      // caught and null is always returned.
      dbb.close();
      //ABRIR PDFs
      AbrirPDF();
    }
  }

}
