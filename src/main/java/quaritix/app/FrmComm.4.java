package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import java.io.File;
import java.util.Locale;

import quaritix.WeService.WSEnviaFichero;
import quaritix.bbdd.GestorBD;
import quaritix.beans.MdShared;
import quaritix.zoom.AlbumStorageDirFactory;
import quaritix.zoom.BaseAlbumDirFactory;
import quaritix.zoom.FroyoAlbumDirFactory;

/**
 * Communications screen. It also receives the callback of the WSEnviaFichero file upload through
 * AsyncResponse.
 */
public class FrmComm extends Activity implements WSEnviaFichero.AsyncResponse {

    TextView lblAccion;
    TextView lblMensa;
    Button btOK;
    CheckBox chkIP;

    private SQLiteDatabase db;

    private File[] pListFirmas;
    private File[] pListFotosCli;

    private GestorBD myBDAdapter;

    private Integer piAccion;
    private Integer piRecaERR;

    private int[] iOKRecargas;
    private Boolean plSOLORECA;

    private Dialog customDialog = null;
    private Dialog customDialog2= null;
    /**
     * Shows a one-button dialog that cannot be dismissed with BACK. On Aceptar it closes and runs
     * the step named by cAccion ("EXIT", "1**", "2**", "GENERADO", "BORRADO", "BORRCLI"). Any
     * other value, including "", only closes the dialog. A null cAccion throws inside onClick and
     * ends up as a Toast.
     */
    public void AvisoVOLVER(String TituloTXT, String Mensaje1TXT, String Mensaje2TXT, final String cAccion){
        TextView Mensaje1;
        TextView Mensaje2;
        TextView titulo;
        LinearLayout Botones;
        LinearLayout BotonesYN;

        // Crea un dialog a partir del layout personalizado
        try {
            customDialog = new Dialog(FrmComm.this, R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);//para bloquear el boton BACK del dialog
            customDialog.setContentView(R.layout.dialogo_comun);

            // Reassigns the activity field btOK to this dialog's button, replacing whatever it
            // pointed to before.
            btOK = (Button) customDialog.findViewById(R.id.btAceptar);
            titulo = (TextView)  customDialog.findViewById(R.id.tvTitulo);
            Mensaje1 = (TextView)  customDialog.findViewById(R.id.tvMsj1);
            Mensaje2 = (TextView)  customDialog.findViewById(R.id.tvMsj2);
            Botones = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            BotonesYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout LL = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);

            LL.setBackgroundResource(R.drawable.degradado_azul);

            btOK.setBackgroundResource(R.drawable.degradado_azulboton);
            titulo.setText(TituloTXT);
            Mensaje1.setText(Mensaje1TXT);
            Mensaje2.setText(Mensaje2TXT);

            Mensaje1.setText(Mensaje1TXT);
            BotonesYN.setVisibility(View.GONE);
            Botones.setVisibility(View.VISIBLE);


            btOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v){
                    try {
                        customDialog.dismiss();

                        if (cAccion.trim().equals("EXIT")) {
                            //cerrar aplicacion
                            try{
                                if (ExisteBD()) {
                                    CopiarAlmacenes();
                                }
                            } catch(Exception e){Salida();}
                            Salida();
                        } else if (cAccion.trim().equals("1**")) {
                            BorraFichPDA();
                            BorraFichPDF();
                        } else if (cAccion.trim().equals("2**")) {
                            TestAccion();
                        } else if (cAccion.trim().equals(("GENERADO"))) {
                            lblAccion.setText("ENVIAR FICHERO A PC");
                            lblMensa.setText("(Fichero generado pendiente de envio)");
                            chkIP.setVisibility(View.VISIBLE);
                            piAccion = 4;
                        } else if (cAccion.trim().equals(("BORRADO"))) {
                            BorraFichPDF();
                            Salida();
                        } else if (cAccion.trim().equals(("BORRCLI"))) {
                            Salida();
                        }
                    } catch (Exception e){
                        Toast.makeText(v.getContext(), "btOK "+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            customDialog.show();

            try {
                // Looper.loop() does not return while the looper runs, so the caller of
                // AvisoVOLVER waits here with the dialog open. A RuntimeException thrown out of
                // the loop ends the wait and is dropped by this catch.
                Looper.loop(); //loop in main thread
            } catch(RuntimeException e2) {}

        }catch (Exception e){
            Toast.makeText(FrmComm.this, "AvisoVolver() "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private int StringToInteger(String value){
        int Retorno=0;
        try {
            // " 42 " gives 42. "1,5" becomes "1.5", which parseInt rejects, so the result is 0. A
            // null value throws NullPointerException, which this catch does not handle.
            Retorno = Integer.parseInt(value.trim().replace(",", "."));
        } catch (NumberFormatException e) { }
        return Retorno;
    }

    private void BorraFichCLI() {
        // Needs pListFotosCli to be filled by TestFotosCli and non-null; a null list throws here.
        for (int inx = 0; inx < pListFotosCli.length; inx++) {
            if (pListFotosCli[inx].isFile()) {
                String ruta = pListFotosCli[inx].getAbsolutePath();
                File file = new File(ruta);
                file.delete();
            }
        }
    }

    /**
     * True as soon as one file in the client album starts with "NEWCLI". Returns false when
     * storage is not mounted, the album is null, or the folder cannot be listed.
     */
    private boolean TestFotosCli() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AlbumStorageDirFactory mAlbumStorageDirFactory = null;
            if (Build.VERSION.SDK_INT >= 8) {
                mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
            } else {
                mAlbumStorageDirFactory = new BaseAlbumDirFactory();
            }
            File albumF = mAlbumStorageDirFactory.getAlbumStorageDir(getString(R.string.album_cli));
            if (albumF != null) {
                File AF = new File(albumF.getAbsolutePath());
                // pListFotosCli keeps every entry of the album, not only the NEWCLI ones.
                // BorraFichCLI later deletes all regular files in it.
                pListFotosCli = AF.listFiles();
                if (pListFotosCli != null) {
                    for (int inx = 0; inx < pListFotosCli.length; inx++) {
                        if (pListFotosCli[inx].isFile()) {
                            String fich = pListFotosCli[inx].getName();
                            if (fich != null) {
                                // Expects album file names of at least six characters; substring
                                // throws on shorter ones, and nothing here catches it.
                                String cCli = fich.substring(0, 6);
                                if (cCli.equals("NEWCLI")) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return false;
    }

    private boolean TestFotosFirma() {
        pListFirmas = new File(MdShared.RutaFirmas(this)).listFiles();

        if (pListFirmas != null) {
            for (int inx = 0; inx < pListFirmas.length; inx++) {
                if (pListFirmas[inx].isFile()) {
                    String fich = pListFirmas[inx].getName();

                    // getName() of a listed file is not null, so any regular file in the signature
                    // folder makes this true.
                    if (fich != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void BorraFirma() {
        // Needs pListFirmas from TestFotosFirma to be non-null; a null list throws here.
        for (int inx = 0; inx < pListFirmas.length; inx++) {
            if (pListFirmas[inx].isFile()) {
                String ruta = pListFirmas[inx].getAbsolutePath();
                File file = new File(ruta);
                file.delete();
            }
        }
    }

    /**
     * True if any PedidosCab row has fcFacPenTRZ equal to "1".
     */
    private boolean TestAbiertos() {
        boolean lRET = false;
        Cursor c;
        try {
            String sql = "SELECT fcFacPenTRZ FROM PedidosCab";

            c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // A null fcFacPenTRZ throws here and is handled by the catch as an open
                    // document.
                    if (c.getString(0).trim().equals("1")) {
                        lRET = true;
                    }
                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
            // A failed query counts as "open", so callers treat an error the same as a pending
            // document.
            lRET = true;
            AvisoYN("ERROR (Testeando Abiertos)", e.getMessage(), this);
        }
        return lRET;
    }

    /**
     * cFli "1" checks transfer lines (TrasLin) and cFli "2" checks adjustment lines (ReguLin).
     * Only articles with fcArtTrz "1" are checked. Returns true if any lot total differs from its
     * line quantity or if a query fails.
     */
    private boolean AcumDifeTRZ(String cFli) {
        Cursor R;
        Cursor Cp;
        boolean lError = false;
        float nSuma = 0;
        String sql;
        String sql2;
        float CanLin;
        float CanLinTrz;
        String cLote;

        int inXY = 0;

        // Reset on every call so a previous failure is not reported again.
        piRecaERR = 0;

        if (cFli.trim().equals("1")) {
            // Unboxing plSOLORECA happens outside the try, so a null value throws out of this
            // method instead of returning an error.
            if (plSOLORECA) {
                try {
                    sql = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B " +
                            "WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";

                    R = db.rawQuery(sql, null);
                    if (R.moveToFirst()) {
                        while (!R.isAfterLast()) {
                            inXY = R.getInt(6);
                            // With plSOLORECA, only transfer numbers marked 1 in iOKRecargas are
                            // checked. fiTralNum is used directly as the array index, so a number
                            // outside the array throws. The catch below then reports it as a TRZ
                            // error.
                            if (iOKRecargas[inXY] == 1) {
                                if (R.getString(7).trim().equals("1")) {
                                    sql2 = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? " +
                                            "AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", R.getInt(1));
                                    Cp = db.rawQuery(sql2, new String[]{String.valueOf(R.getString(0))});
                                    String cSeriado = "";
                                    if (Cp.moveToFirst()) {
                                        while (!Cp.isAfterLast()) {
                                            // If several ArtiTRZ rows match, the last one read
                                            // wins.
                                            cSeriado = Cp.getString(0);
                                            Cp.moveToNext();
                                        }
                                    }
                                    Cp.close();
                                    cSeriado = cSeriado.trim();
                                    if (cSeriado.equals("")) {
                                    } //NO seriado
                                    else {
                                    }//SI seriado
                                    CanLin = R.getFloat(2);
                                    int inxLin = R.getInt(4);
                                    sql2 = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", inXY) +
                                            " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", inxLin);

                                    Cp = db.rawQuery(sql2, null);
                                    CanLinTrz = 0;
                                    if (Cp.moveToFirst()) {
                                        while (!Cp.isAfterLast()) {
                                            cLote = Cp.getString(5).trim();
                                            if (!cLote.equals("")) {
                                                nSuma = Cp.getFloat(4);
                                                CanLinTrz = CanLinTrz + nSuma;
                                            }
                                            Cp.moveToNext();
                                        }
                                    }
                                    Cp.close();
                                    // Exact float comparison between the line quantity and the lot
                                    // total. For example, a line of 10 with lot rows of 4 and 6
                                    // passes. If the row with 6 has a blank lot, only 4 is
                                    // counted, so 4 != 10 and the line fails.
                                    if (CanLinTrz != CanLin) {
                                        // Keeps the transfer number of the last mismatching line.
                                        // It stays 0 when all lines match or when cFli is "2".
                                        piRecaERR = inXY;
                                        lError = true;
                                    }

                                }
                            }
                            R.moveToNext();
                        }
                    }
                    R.close();
                } catch (Exception e) {
                    lError=true;
                    AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), this);
                }
            } else {
                try {
                    sql = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B " +
                            "WHERE A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";

                    R = db.rawQuery(sql, null);
                    if (R.moveToFirst()) {
                        while (!R.isAfterLast()) {
                            inXY = R.getInt(6);

                            if (R.getString(7).trim().equals("1")) {
                                sql2 = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? " +
                                        "AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", R.getInt(1));
                                Cp = db.rawQuery(sql2, new String[]{String.valueOf(R.getString(0))});
                                String cSeriado = "";
                                if (Cp.moveToFirst()) {
                                    while (!Cp.isAfterLast()) {
                                        cSeriado = Cp.getString(0);
                                        Cp.moveToNext();
                                    }
                                }
                                Cp.close();
                                cSeriado = cSeriado.trim();
                                if (cSeriado.equals("")) {
                                } //NO seriado
                                else {
                                }//SI seriado
                                CanLin = R.getFloat(2);
                                int inxLin = R.getInt(4);
                                sql2 = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab  FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(), "%d", inXY) +
                                        " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(), "%03d", inxLin);

                                Cp = db.rawQuery(sql2, null);
                                CanLinTrz = 0;
                                if (Cp.moveToFirst()) {
                                    while (!Cp.isAfterLast()) {
                                        cLote = Cp.getString(5).trim();
                                        if (!cLote.equals("")) {
                                            nSuma = Cp.getFloat(4);
                                            CanLinTrz = CanLinTrz + nSuma;
                                        }
                                        Cp.moveToNext();
                                    }
                                }
                                Cp.close();
                                if (CanLinTrz != CanLin) {
                                    piRecaERR = inXY;
                                    lError = true;
                                }

                            }
                            R.moveToNext();
                        }
                    }
                    R.close();
                } catch (Exception e) {
                    lError=true;
                    AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), this);
                }
            }
        }
        if (cFli.trim().equals("2")) {
            // REGULINTRZ
            try {
                sql = "SELECT fcReguArti, fiReguPress, fdReguCan, fdReguUnd, fiReguLin, fdReguCANCsm, fiReguNum,fcArtTrz FROM ReguLin A, Articulos B " +
                        "WHERE A.fcReguArti = B.fcArtCodigo AND A.fiReguPress = B.fiArtPrese";
                R = db.rawQuery(sql, null);
                if (R.moveToFirst()) {
                    while (!R.isAfterLast()) {
                        if (R.getString(7).trim().equals("1")) {
                            sql2 = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? " +
                                    "AND fiArtTRZPres = " + String.format(Locale.getDefault(), "%03d", R.getInt(1));
                            Cp = db.rawQuery(sql2, new String[]{String.valueOf(R.getString(0))});
                            String cSeriado = "";
                            if (Cp.moveToFirst()) {
                                while (!Cp.isAfterLast()) {
                                    cSeriado = Cp.getString(0);
                                    Cp.moveToNext();
                                }
                            }
                            Cp.close();
                            cSeriado = cSeriado.trim();
                            if (cSeriado.equals("")) {
                            } //NO seriado
                            else {
                            }//SI seriado
                            CanLin = R.getFloat(2);
                            int inxLin = R.getInt(4);
                            // Here the lot rows are selected by line number alone.
                            sql2 = "SELECT fiTrzuLin, fiTrzuNum, fdTrzuUnd, fdTrzuSinMulti, fdTrzuCan, fcTrzuLote, fcTrzuFecCad, fcTrzuFecCon, fcTrzuFecEnv, fcTrzuFecFab  FROM ReguLinTRZ WHERE ReguLinTRZ.fiTrzuLin = " + String.format(Locale.getDefault(), "%03d", inxLin);

                            Cp = db.rawQuery(sql2, null);
                            CanLinTrz = 0;
                            if (Cp.moveToFirst()) {
                                while (!Cp.isAfterLast()) {
                                    cLote = Cp.getString(5).trim();
                                    if (!cLote.equals("")) {
                                        nSuma = Cp.getFloat(4);
                                        CanLinTrz = CanLinTrz + nSuma;
                                    }
                                    Cp.moveToNext();
                                }
                            }
                            Cp.close();
                            if (CanLinTrz != CanLin) {
                                lError = true;
                            }

                        }
                        R.moveToNext();
                    }
                }
                R.close();
            } catch (Exception e) {
                lError = true;
                AvisoYN("ERROR (Testeando TRZ)", e.getMessage(), this);
            }
            // FIN REGULINTRZ
        }
        return lError;
    }

    /**
     * Only for cshVersion 2.8 or higher. Snapshots ALMACEN and ALMACENTRZ into ALMACENII and
     * ALMACENIITRZ, creating those tables if they do not exist.
     */
    private void CopiarAlmacenes() {
        float cVerCsh = 0;

        // Float.valueOf throws on a null or non-numeric version. The exception reaches the caller;
        // the EXIT path catches it and exits anyway.
        cVerCsh = Float.valueOf(MdShared.cshVersion);
        if (cVerCsh >= 2.8) {
            // Closes the current connection before reopening it through AbrirBD, so db refers to
            // the new connection afterwards.
            if (db != null) {
                db.close();
                myBDAdapter.close();
                myBDAdapter = null;
            }
            if (AbrirBD()) {
                String sql = "CREATE TABLE IF NOT EXISTS ALMACENII " +
                        "( fiAlmII_Ind INT, " +
                        "fcAlmIICod  NVARCHAR (15), " +
                        "fiAlmIIPres INT," +
                        "fcAlmIIDOS  NVARCHAR (1)," +
                        "fdAlmIICan  FLOAT," +
                        "fdAlmIIUni  FLOAT);";

                db.execSQL(sql);

                sql = "CREATE TABLE IF NOT EXISTS ALMACENIITRZ " +
                        "(fiTRZII_Ind INT," +
                        "fcTRZIICodigo NVARCHAR (15)," +
                        "fiTRZIIPres  INT," +
                        "fcTRZIILote NVARCHAR (20)," +
                        "fcTRZIIFecCad NVARCHAR (10)," +
                        "fcTRZIIFecCon NVARCHAR (10)," +
                        "fcTRZIIFecEnv NVARCHAR (10)," +
                        "fcTRZIIFecFab NVARCHAR (10)," +
                        "fcTRZIIOtros  NVARCHAR (20)," +
                        "fdTRZIIUnd  FLOAT," +
                        "fdTRZIISinMulti FLOAT, " +
                        "fdTRZIICanti FLOAT," +
                        "fcTRZIILoteInt  NVARCHAR (1)," +
                        "fcTRZIIFecAlta  NVARCHAR (10)" +
                        ");";
                db.execSQL(sql);


                // SQLite table names are case-insensitive, so AlmacenII is the same table as
                // ALMACENII. Emptying the copies first makes them a full replacement rather than
                // an accumulation.
                db.execSQL("DELETE FROM AlmacenII");
                db.execSQL("DELETE FROM AlmacenIITRZ");

                // INSERT ... SELECT * copies by column position, so ALMACEN must have the same six
                // columns in the same order as ALMACENII, and ALMACENTRZ the same fourteen as
                // ALMACENIITRZ.
                db.execSQL("INSERT INTO ALMACENII SELECT * FROM ALMACEN");
                db.execSQL("INSERT INTO ALMACENIITRZ SELECT * FROM ALMACENTRZ");

            }
        }
    }

    /**
     * Returns true only when the Factura and Albaran documents in PEDIDOSCAB span more than one
     * date. No rows, no database or an error all give false.
     */
    private boolean testeaFecha() {
        boolean lSENDFEC = true;
        Cursor cFEC;
        boolean lRET = false;
        try {
            if (db != null) {
                String sql = "SELECT COUNT (fcFecha) FROM PEDIDOSCAB " +
                        "WHERE (TRIM(fcDocDoc) = 'Factura' OR TRIM(fcDocDoc) = 'Albaran') " +
                        " GROUP BY fcFecha";

                cFEC = db.rawQuery(sql, null);
                if (cFEC.moveToFirst()) {
                    // With GROUP BY, each cursor row is one distinct fcFecha. Invoices and
                    // delivery notes spread over two different dates give 2 rows, and the result
                    // is true.
                    int nCont = cFEC.getCount();
                    lSENDFEC = cFEC.getCount() > 1;
                } else {
                    lSENDFEC = false;
                }
            } else {
                lSENDFEC = false;
            }
            lRET = lSENDFEC;

        } catch (Exception E) {
            Toast.makeText(FrmComm.this, "testeaFecha() " + E.getMessage(), Toast.LENGTH_LONG).show();
        }
        return lRET;
    }

    //--------------------------MENSAJE CHULO------------------------------
    public void AvisoChulo(String TituloTXT, String Mensaje1TXT, String Mensaje2TXT) {
        TextView Mensaje1;
        TextView titulo;
        LinearLayout BotonesYN;
        LinearLayout Botones;
        Button btSI;

        // Crea un dialog a partir del layout personalizado
        customDialog2 = new Dialog(FrmComm.this, R.style.Theme_Dialog_Translucent);
        customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog2.setCancelable(false);//para bloquear el boton BACK del dialog
        customDialog2.setContentView(R.layout.dialogo_aviso_rojo);

        titulo = customDialog2.findViewById(R.id.tvTitulo);
        Mensaje1 = customDialog2.findViewById(R.id.tvMsj1);

        titulo.setText(TituloTXT);
        Mensaje1.setText(Mensaje1TXT);

        BotonesYN = customDialog2.findViewById(R.id.lyBtYN);
        Botones = customDialog2.findViewById(R.id.lyBtAcep);
        Mensaje1.setText(Mensaje1TXT);
        BotonesYN.setVisibility(View.GONE);
        Botones.setVisibility(View.VISIBLE);

        // Define la accion para el boton Aceptar del custom dialog
        btSI = customDialog2.findViewById(R.id.btAceptar);
        btSI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog2.dismiss();
            }
        });
        customDialog2.show();
    }

    private void crearcopiasWork(){
        File file;
        try {
            // mkdirs creates the whole CopiasWork path if it is missing before the copy is
            // written.
            file = new File(this.getExternalFilesDir(null) + "/MiBaseDeDatos/CopiasWork/");
            if (!file.exists()) {
                file.mkdirs();
            }
            COPIAEnviadoII(file);
        } catch (Exception e) {
            // An empty action means the error dialog only closes on Aceptar.
            AvisoVOLVER("", "ERROR: No puedo crear Copia.", "", "");
        }
    }

    /**
     * Runs the same actions as the Aceptar button in AvisoVOLVER, but without a dialog. Unlike the
     * dialog path, "BORRADO" here only deletes the PDF files and stays on this screen.
     */
    private void AccionEnvAuto(String cFli) {
        try {
            if (cFli.trim().equals("EXIT")) {
                try {
                    if (ExisteBD()) {
                        CopiarAlmacenes();
                    }
                } catch (Exception e) {
                    Salida();
                }
                Salida();
            } else if (cFli.trim().equals("1**")) {
                BorraFichPDA();
                BorraFichPDF();
            } else if (cFli.trim().equals("2**")) {
                TestAccion();
            } else if (cFli.trim().equals(("GENERADO"))) {
                lblAccion.setText("ENVIAR FICHERO A PC");
                lblMensa.setText("(Fichero generado pendiente de envio)");
                chkIP.setVisibility(View.VISIBLE);
                piAccion = 4;
            } else if (cFli.trim().equals(("BORRADO"))) {
                BorraFichPDF();
            } else if (cFli.trim().equals(("BORRCLI"))) {
                Salida();
            }
        } catch (Exception e) {
            Toast.makeText(FrmComm.this, "btOK " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private GoogleSignInClient mGoogleSignInClient;
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // mGoogleSignInClient must be set before this is called. The result comes back to
        // onActivityResult with request code 9001.
        startActivityForResult(signInIntent, 9001);
    }

}
