package quaritix.app;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quaritix.WeService.WSEnvioCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorNuevoCli;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.uti.DialogoInci;

public class FrmVentas extends Fragment implements DialogoInci.onSubmitListener, WSEnvioCliente.AsyncResponse{


    private SQLiteDatabase db;

    private GestorGeneral 		   gestorGEN;
    private GestorNuevoCli        gestorNuevoCli;

    /**
     * Set as a side effect of ConsultaEncuestaCli and read by verEncuesta, so the query must run
     * before the survey opens.
     */
    private String pcNomEncuesta;
    private boolean plYaCus;
    private boolean plVisDiaria = false;
    private int		piXXRuta;
    private String  pcPTC;
    private String  pcPTT;
    private boolean plSWFR;
    private Agente  oAgente;
    private General oGeneral;
    private Cliente oCliente;
    private Dialog customDialog3 = null;
    private Dialog customDialogRGPD = null;
    private Handler handler = null;
    private boolean plSiDialog = false;
    private boolean plSiDialogInven = false;
    private TextView		  tvNombrefis;
    private TextView		  tvNombrecom;

    private String   pcCliEnvio;
    private String  pcVerPar = "1";
    private String  pcVerImpar = "1";
    private EditText etFecha;

    /**
     * Returns the lowest pending survey code for the client and DE, with fiEncRActualizada = 0. It
     * returns 0 when there is none or the query fails. A route of 0 is replaced by RutaPelo's
     * route.
     */
    private int ConsultaEncuestaCli(String cCliente, int iDE, int iRuta){
        int iCodigo = 0;

        try {
            String regQuery = "SELECT DISTINCT ER.fiEncRCodigo, ER.fcEncRNombre, ER.fiEncRRuta, ER.fcEncRCliente, ER.fiEncRDE "
                    + "FROM EncuestasResp ER "
                    + "WHERE ER.fcEncRCliente = ? "
                    + "AND ER.fiEncRDE = " + iDE
                    + " AND ER.fiEncRRuta = " + ((iRuta == 0) ? RutaPelo(cCliente, iDE) : iRuta)
                    + " AND ER.fiEncRActualizada = 0 "
                    + " ORDER BY ER.fiEncRCodigo, ER.fcEncRNombre, ER.fiEncRRuta, ER.fcEncRCliente, ER.fiEncRDE ";
            // Reopens the database if it is closed, so this can be called after the connection was
            // released.
            if ((db == null) || (!db.isOpen())) {
                AbrirBD();
            }

            Cursor c = db.rawQuery(regQuery, new String[]{cCliente});
            if (c.moveToFirst()) {
                iCodigo = c.getInt(0);
                pcNomEncuesta = c.getString(1);
            }
            c.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(),
                    "ConsultaEncuestaCli() " + ex.getMessage(),
                    Toast.LENGTH_LONG).show();
            iCodigo = 0;
        }
        return iCodigo;
    }

    /**
     * A blank client code does nothing. A route of 0 is resolved through RutaPelo before it is
     * passed on. plYaCus is set before launch, and both survey screens use request code 10.
     */
    public void verListaEncuestasCliente(String cCliente, int iDE, int iRuta) {
        try {
            if (iRuta == 0)
                iRuta = RutaPelo(cCliente, iDE);
            if (!cCliente.trim().equals("")) {

                plYaCus = true;

                Intent i = new Intent(getActivity(), FrmEncuestasCli.class);

                Bundle bundle = new Bundle();
                bundle.putString("Cliente", cCliente);
                bundle.putInt("DE", iDE);
                bundle.putString("NomF", tvNombrefis.getText().toString());
                bundle.putString("NomC", tvNombrecom.getText().toString());
                bundle.putInt("Ruta", iRuta);

                i.putExtras(bundle);
                startActivityForResult(i,10);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(),
                    ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes pcNomEncuesta as the survey name, so it carries whatever the last ConsultaEncuestaCli
     * call left there.
     */
    public void verEncuesta(int iEncuesta, String cCliente, int iDE, int iRuta) {
        try {
            if (iRuta == 0)
                iRuta = RutaPelo(cCliente, iDE);
            if (!cCliente.trim().equals("")) {


                plYaCus = true;

                Intent i = new Intent(getActivity(), FrmEncuesta.class);

                Bundle bundle = new Bundle();
                bundle.putInt("Encuesta", iEncuesta);
                bundle.putString("Nombre", pcNomEncuesta);
                bundle.putInt("Ruta", iRuta);
                bundle.putString("Cliente", cCliente);
                bundle.putInt("DE", iDE);
                bundle.putString("NomF", tvNombrefis.getText().toString());
                bundle.putString("NomC", tvNombrecom.getText().toString());

                i.putExtras(bundle);
                startActivityForResult(i,10);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(),
                    ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any exception from the gestor counts as "not dropped" after a toast.
     */
    private boolean ComprobarBaja(String cCliente, int iDE) {
        boolean isBaja = false;
        try{
            isBaja = gestorNuevoCli.ComprobarBaja(cCliente, iDE);
        }catch (Exception e){
            Toast.makeText(getActivity(),"ComprobarBaja() " + e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
        if (isBaja)
            return true;
        else
            return false;
    }


    /**
     * Returns true only when the date typed in etFecha differs from today's date. Both dates go
     * through the same dd/MM/yyyy format, so the time of day is dropped before comparing. A text
     * that does not parse as dd/MM/yyyy throws ParseException to the caller.
     */
    private boolean ComprobarFecha() throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        String szFechaS = sdf.format(new Date());
        Date fechaSistema = sdf.parse(szFechaS);

        // The character at index 22 of the agent's VAR string set to "1" turns the check off. VAR
        // must be at least 23 characters long or substring throws.
        if (oAgente.getVAR().substring(22, 23).trim().equals("1"))
            return false;
        else {

            Date fechaCaja = sdf.parse(etFecha.getText().toString());
            if (fechaCaja.compareTo(fechaSistema) == 0) {
                return false;
            } else
                return true;
        }
    }

    /**
     * Only objectives still pending (fcObjPSOk = '0') for this agent, client and DE trigger the
     * dialog. The message comes from the type '6' objective, or is empty if there is none.
     */
    private void ObjePersonal(String cCliente, int iDE) {
        try {

            String regQueryO = "SELECT * "
                    + "FROM OBJEPS "
                    + "WHERE fiObjPSAge = " + oGeneral.getAge()
                    + " AND fcObjPSCli = ? "
                    + "AND fiObjPSDE = " + iDE
                    + " AND fcObjPSOk = '0' ";

            Cursor cPer = db.rawQuery(regQueryO, new String[]{cCliente});

            if (cPer.moveToFirst()){
                String regQueryO1 = "SELECT fcObjDes FROM OBJETIVOS WHERE fcObjTip = '6'";

                Cursor c1 = db.rawQuery(regQueryO1, null);

                String cMsj2 ="";

                if ((c1.moveToFirst()))
                    cMsj2 = c1.getString(0);

               // Column 4 of the OBJEPS row, read by position from SELECT *, decides whether
               // accepting also opens the camera.
               DialogoObje("Objetivo Personalizado", cMsj2,"", true, cPer.getString(4).trim().equals("1"), cCliente, iDE);
            }

        } catch (Exception ex) {
            Toast.makeText(getActivity(),"ObjePersonal() " +ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With lBotones true the dialog shows Cancel/Accept; otherwise it shows a single Aceptar
     * button. It cannot be cancelled with back or an outside touch, so one of the buttons must
     * close it.
     */
    public void DialogoObje(String cTitulo, String cMsj1, String cMsj2, boolean lBotones, boolean lImagen, String cCliente, int iDE) {

        if (lBotones) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialog3 = new Dialog(getActivity(),
                R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog3.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialog3.setContentView(R.layout.dialogo_comun);

        TextView tvCabecera = (TextView) customDialog3.findViewById(R.id.tvTitulo);

        tvCabecera.setText(cTitulo);

        TextView tvMensaje1 = (TextView) customDialog3.findViewById(R.id.tvMsj1);
        tvMensaje1.setText(cMsj1);

        TextView tvMensaje2 = (TextView) customDialog3.findViewById(R.id.tvMsj2);
        tvMensaje2.setText(cMsj2);

        LinearLayout lyBtAcep = (LinearLayout) customDialog3.findViewById(R.id.lyBtAcep);
        tvMensaje1.setText(cMsj1);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button) customDialog3.findViewById(R.id.btAceptar);
        Button btCancel = (Button) customDialog3.findViewById(R.id.btNo);
        Button btAcept = (Button) customDialog3.findViewById(R.id.btSi);

        if (!lBotones) {

            btAceptar.setVisibility(View.VISIBLE);
            btCancel.setVisibility(View.GONE);
            btAcept.setVisibility(View.GONE);
        } else {
            btAceptar.setVisibility(View.GONE);
            btCancel.setVisibility(View.VISIBLE);
            btCancel.setText("Cancelar");
            btAcept.setVisibility(View.VISIBLE);
            btAcept.setText("Aceptar");
        }

        btCancel.setBackgroundResource(R.drawable.degradado_verde);
        btAcept.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout lyLinear2 = (LinearLayout) customDialog3.findViewById(R.id.linearLayout2);
        lyLinear2.setBackgroundResource(R.drawable.degradado_verde);

        //Personalizamos los botones segun convenga en cada dialogo
        btCancel.setText("Cancelar");
        btAcept.setText("Aceptar");

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog3.dismiss();
                customDialog3 = null;
            }
        });

        // Accept marks the objective done before the camera opens, so it stays done even if no
        // photo is taken.
        btAcept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customDialog3.dismiss();
                customDialog3 = null;
                actualizaObje(cCliente,iDE);
                if (lImagen)
                    IniciarCamara(cCliente, iDE);

            }
        });

        // The single-button path runs regularizaDepositos unless plSiDialog is set.
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog3.dismiss();
                customDialog3 = null;
                if (!plSiDialog) {
                    regularizaDepositos();
                    plSiDialogInven = false;
                }

            }
        });

        customDialog3.show();
    }

    /**
     * The "obje" flag tells FrmCamara the photo belongs to a personal objective of this client.
     */
    protected void IniciarCamara(String cCliente, int iDE) {
        Intent intObj = new Intent(getActivity(),FrmCamara.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("EsCliente", true);
        bundle.putString("Codigo", cCliente);
        bundle.putInt("DE", iDE);
        bundle.putBoolean("obje", true);

        intObj.putExtras(bundle);

        startActivity(intObj);
    }

    /**
     * Marks every pending objective for this agent, client and DE as done, not just one row.
     */
    private void actualizaObje(String cCliente, int iDE){
        try {
            String regQueryO = "UPDATE OBJEPS SET fcObjPSOk = '1' "
                    + " WHERE fiObjPSAge = " + oGeneral.getAge()
                    + " AND fcObjPSCli = ? "
                    + "AND fiObjPSDE = " + iDE;
            db.execSQL(regQueryO, new Object[]{cCliente});

        } catch (Exception ex) {
            Toast.makeText(getActivity(),"actualizaObje() " +ex.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Skipped entirely when plSWFR is set. Index 19 of CliSW is stored as pcPTC and index 20 as
     * pcPTT; DialogoRGPD forwards both later. Index 34 of Varios picks the rule: "1" needs only
     * PTC signed, "2" needs both, and any other value shows no warning.
     */
    private void TieneRGPD() {

        if (!plSWFR) {

            pcPTC =  oCliente.getCliSW().substring(19, 20);
            pcPTT =  oCliente.getCliSW().substring(20, 21);

            if (oGeneral.getVarios().substring(34, 35).trim().equals("1")) {

                if (pcPTC.trim().equals("0")) {
                    DialogoRGPD("Proteccion de Datos","Cliente sin firmar RGPD","", true,false, "", 0);
                }
            } else {
                if (oGeneral.getVarios().substring(34, 35).trim().equals("2")) {
                    if (pcPTC.trim().equals("0") || pcPTT.trim().equals("0")) {
                        DialogoRGPD("Proteccion de Datos","Cliente sin firmar RGPD","", true,false, "", 0);
                    }
                }

            }
        }
    }

    /**
     * Same layout and button rules as DialogoObje, kept in its own field so both dialogs can be
     * open at once.
     */
    public void DialogoRGPD(String cTitulo, String cMsj1, String cMsj2, boolean lBotones, boolean lImagen, String cCliente, int iDE) {

        if (lBotones) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });
        }
        customDialogRGPD = new Dialog(getActivity(),
                R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        customDialogRGPD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialogRGPD.setCancelable(false);
        //establecemos el contenido de nuestro dialog
        customDialogRGPD.setContentView(R.layout.dialogo_comun);

        TextView tvCabecera = (TextView) customDialogRGPD.findViewById(R.id.tvTitulo);

        tvCabecera.setText(cTitulo);

        TextView tvMensaje1 = (TextView) customDialogRGPD.findViewById(R.id.tvMsj1);
        tvMensaje1.setText(cMsj1);

        TextView tvMensaje2 = (TextView) customDialogRGPD.findViewById(R.id.tvMsj2);
        tvMensaje2.setText(cMsj2);

        LinearLayout lyBtAcep = (LinearLayout) customDialogRGPD.findViewById(R.id.lyBtAcep);
        tvMensaje1.setText(cMsj1);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button) customDialogRGPD.findViewById(R.id.btAceptar);
        Button btCancel = (Button) customDialogRGPD.findViewById(R.id.btNo);
        Button btAcept = (Button) customDialogRGPD.findViewById(R.id.btSi);

        if (!lBotones) {

            btAceptar.setVisibility(View.VISIBLE);
            btCancel.setVisibility(View.GONE);
            btAcept.setVisibility(View.GONE);
        } else {
            btAceptar.setVisibility(View.GONE);
            btCancel.setVisibility(View.VISIBLE);
            btCancel.setText("Cancelar");
            btAcept.setVisibility(View.VISIBLE);
            btAcept.setText("Aceptar");
        }

        btCancel.setBackgroundResource(R.drawable.degradado_verde);
        btAcept.setBackgroundResource(R.drawable.degradado_verde);
        btAceptar.setBackgroundResource(R.drawable.degradado_verde);
        LinearLayout lyLinear2 = (LinearLayout) customDialogRGPD.findViewById(R.id.linearLayout2);
        lyLinear2.setBackgroundResource(R.drawable.degradado_verde);

        //Personalizamos los botones segun convenga en cada dialogo
        btCancel.setText("Cancelar");
        btAcept.setText("Aceptar");

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogRGPD.dismiss();
                customDialogRGPD = null;
            }
        });

        // The data-protection screen gets the code and DE from oCliente, not from the cCliente/iDE
        // arguments. CLINUEVO is false because this is an existing client.
        btAcept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customDialogRGPD.dismiss();
                customDialogRGPD = null;

                Intent i = new Intent(getActivity(), FrmProteccionDatos.class);

                Bundle bundle = new Bundle();
                String cCLI = oCliente.getCodigo();
                Integer iDE = oCliente.getDE();

                bundle.putString("CODIGO", cCLI);
                bundle.putInt("DE", iDE);
                bundle.putString("NomFis",oCliente.getNomFis());
                bundle.putString("Cif", oCliente.getCif());
                bundle.putString("PTC", pcPTC);
                bundle.putString("PTT", pcPTT);
                bundle.putInt("Ruta", piXXRuta);
                bundle.putBoolean("CLINUEVO", false);
                bundle.putString("email", "");

                i.putExtras(bundle);
                startActivity(i);

            }
        });

        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogRGPD.dismiss();
                customDialogRGPD = null;
                if (!plSiDialog) {
                    regularizaDepositos();
                    plSiDialogInven = false;
                }
            }
        });

        customDialogRGPD.show();
    }

    private void GrabaNextVisitaSoloCobros() {



            try {

                // Modes "2" and "3" outside daily visiting scan all route rows whose visit flags
                // start with "000". The first such client with a PCOB becomes the next visit.
                if ((pcCliEnvio.trim().equals("2") || pcCliEnvio.trim().equals("3")) && !plVisDiaria) {

                    String regQuery = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden "
                            + " ,ORDRUT.fcOrdCli, ORDRUT.fiOrdDE, ORDRUT.fcOrdSwVis FROM ORDRUT "
                            + " WHERE substr(ORDRUT.fcOrdSwVis, 1,3) ='000' ";

                    Cursor c = db.rawQuery(regQuery, null);

                    boolean lPCOB = false;
                    boolean bSalir = false;

                    if (c.moveToFirst()) {
                        //Recorremos el cursor hasta que no haya mas registros


                        do {

                            lPCOB = TienePCOB(c.getString(2),c.getInt(3));
                            if (lPCOB)
                                bSalir = true;

                            if (bSalir) {
                                gestorGEN.GrabaNextVisita("0","0","0",c.getInt(0),c.getInt(1));
                                lPCOB = true;
                            }

                        } while (c.moveToNext() && !lPCOB);
                    }
                    c.close();
                }



                // Daily mode only looks at today's weekday, ordered by shift and index, so the
                // first match follows the visiting order.
                if (pcCliEnvio.trim().equals("3") && plVisDiaria){
                    oGeneral.getPosRuta();
                    oGeneral.getPosOrden();
                    int iDia = oGeneral.getPosDia();
                    oGeneral.getPosInd();

                    String regQuery1 = "SELECT ORDRUT.fiOrdRuta, ORDRUT.fiOrdOrden "
                            + " ,ORDRUT.fcOrdCli, ORDRUT.fiOrdDE,ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind, ORDRUT.fcOrdSwVis, "
                            + "ORDRUT.fcOrdFreq FROM ORDRUT "
                            + "WHERE ORDRUT.fcOrdDiaSem = '"
                            + String.format(Locale.getDefault(), "%d", iDia) + "' "
                            + "AND substr(ORDRUT.fcOrdSwVis, 1,3) ='000' "
                            + "ORDER BY ORDRUT.fcOrdDiaSem, ORDRUT.fcOrdTurno, ORDRUT.fiOrd_Ind";

                    Cursor c1 = db.rawQuery(regQuery1, null);

                    boolean lPCOB = false;
                    boolean lVisible = true;

                    int iRuta = 0;
                    int iOrden = 0;
                    int iDE = 0;
                    boolean bSalir = false;

                    if (c1.moveToFirst()) {
                        //Recorremos el cursor hasta que no haya mas registros


                        do {

                            // QP/QI frequency filtering applies only when index 8 of Varios is
                            // "1". Otherwise lVisible stays true for every row.
                            if (oGeneral.getVarios().substring(8, 9).trim().equals("1")) {

                                // A pcVerPar of "0" hides rows with frequency "QP"; a pcVerImpar
                                // of "0" hides rows with frequency "QI".
                                lVisible = !(pcVerPar.trim().equals("0") && plVisDiaria && c1.getString(7).trim().equals("QP"));

                                if (pcVerImpar.trim().equals("0") && plVisDiaria && c1.getString(7).trim().equals("QI"))
                                    lVisible = false;
                            }

                            if (lVisible)
                                CliActivos(c1.getString(2),c1.getInt(3));

                            lPCOB = TienePCOB(c1.getString(2),c1.getInt(3));
                            if (lPCOB)
                                bSalir = true;

                            if (bSalir) {
                                iRuta = c1.getInt(0);
                                iOrden = c1.getInt(1);
                                iDE = c1.getInt(5);
                                lPCOB = true;
                            }

                        } while (c1.moveToNext() && !lPCOB);
                    }
                    c1.close();

                    // This runs even when no row matched, in which case route, order and DE are
                    // all written as 0.
                    gestorGEN.GrabaNextVisitaDiaria("0","0","1",iRuta,iOrden,iDia,iDE);

                }



            } catch (Exception ex) {
                // Any failure in either mode is shown to the user rather than rethrown.
                Aviso("Error NextVisita", ex.getMessage());



            }

    }
}
