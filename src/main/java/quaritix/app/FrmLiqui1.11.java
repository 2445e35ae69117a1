package quaritix.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RadioButton;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;

/**
 * Fragment whose three methods shown here write the "clients without sales" section through
 * gestorIMP.GrabaTmp, one variant per line width: 60, 48 and 40 columns. piInd carries on from
 * earlier sections, so each row gets the next index.
 */
public class FrmLiqui1 extends Fragment{
    private RadioButton rbActivos;
    private SQLiteDatabase db ;
    private General   oGeneral;
    private String pcCliEnvio;
    private int piInd ,piDiaSem;
    private Cliente oCliente;
    private GestorTmpImp gestorIMP;
    private GestorCliente gestorCliente;

    /**
     * Writes the 60-column variant: a banner, a column header row flagged "s", then one row per
     * audit entry or per unvisited client. Any exception stops the section and is shown through
     * Aviso, and rows already written stay.
     */
    private void NoVisitados() {
        try {
            String lcINC;
            piInd++;
            String texto =
                    MdShared.Repite("=", 19)+"(CLIENTES SIN VENTAS)"+MdShared.Repite("=", 19);
            gestorIMP.GrabaTmp("O", piInd,"",
                    texto,
                    "T","CLIENTES SIN VENTAS",
                    "","","","","","","",0f);
            piInd++;
            texto = MdShared.RPAD("CODIGO  CLIENTE                               INCIDENCIA  ",60);
            gestorIMP.GrabaTmp("O", piInd,"s",
                    texto,
                    "CODIGO", "CLIENTE","INCIDENCIA",
                    "", "", "", "","","",0f);

            // Day filtering applies only when the fourth character of getSelCli is "3" and the
            // third character of getFun is "1". getFun shorter than 3 characters throws and ends
            // the section.
            pcCliEnvio = oGeneral.getSelCli();

            // Grouping by client and fiOrdDE lists each client and address pair once, even if it
            // appears on several ORDRUT rows.
            String lcSentencia="SELECT fcOrdSwVis, fcOrdCli, fiOrdDE FROM ORDRUT group by fcOrdCli , fiOrdDE" ;

            // Si el pedido los Determina el preventa, recorremos la tabla filtrando por los clientes que le toca ese día

            if ((oGeneral.getFun().substring(2,3).trim().equals("1") && pcCliEnvio.trim().equals("3"))){

                // piDiaSem is written as plain digits and compared as text against fcOrdDiaSem.
                lcSentencia= "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE , fcOrdDiaSem FROM ORDRUT " +
                        "WHERE fcOrdDiaSem = '"+ String.format(Locale.getDefault(), "%d", piDiaSem) +"'" +  " group by fcOrdCli , fiOrdDE" ;
            }

            Cursor DAT_RUT = db.rawQuery(lcSentencia, null);

            if (DAT_RUT.moveToFirst()) {

                lcINC="";
                do {

                    // Only rows whose fcOrdSwVis starts with "00" are reported. The third
                    // character then picks between listing audit entries ("1") and reporting the
                    // client as not visited. A value shorter than 3 characters throws.
                    if (DAT_RUT.getString(0).substring(0,1).equals("0") && DAT_RUT.getString(0).substring(1,2).equals("0") ) {

                        if  (DAT_RUT.getString(0).substring(2,3).equals("1")) {
                            // One index per client, so every audit row written for that client
                            // shares it.
                            piInd++;

                            // Audit codes of 950 and above are left out of this section.
                            lcSentencia = "Select fiAudCodigo ,fcAudCliente, fiAudDirecc From AUDITORIA" +
                                    " where fcAudCliente = ? AND " +
                                    " fiAudDirecc =" + DAT_RUT.getInt(2) + " AND fiAudCodigo < 950 ";


                            Cursor DAT_AUD = db.rawQuery(lcSentencia, new String[]{String.valueOf(DAT_RUT.getString(1))});

                            if (DAT_AUD.moveToFirst()) {

                                do {
                                    // BuscarNombre is looked up again for every audit row of the
                                    // same client.
                                    oCliente = gestorCliente.BuscarNombre(DAT_RUT.getString(1));

                                    String lcSentePrin = "SELECT fiIncCod, fcIncNombre FROM INCIDENCIAS WHERE " +
                                            "fiIncCod ="+DAT_AUD.getInt(0);
                                    Cursor DAT_PRIN3 = db.rawQuery(lcSentePrin, null);
                                    if (DAT_PRIN3.moveToFirst ()){
                                        lcINC = DAT_PRIN3.getString(1);
                                    }

                                    // Example: client "123" takes 3 characters, plus a space, 40
                                    // for the name and a space. That is 45, so only 15 are left
                                    // for the incidence before the cut to 60.
                                    String lcSentencia2 = DAT_RUT.getString(1).trim()+" "+
                                            Filtro(MdShared.RPAD(oCliente.getNomCom(), 40))+" "+lcINC;


                                    if (lcSentencia2.length() > 60) {
                                        texto = lcSentencia2.substring(0, 60);
                                    } else {
                                        texto = MdShared.RPAD(lcSentencia2, 60);
                                    }
                                    gestorIMP.GrabaTmp("O", piInd,"",
                                            texto,
                                            DAT_RUT.getString(1),
                                            Filtro(oCliente.getNomCom()), lcINC,
                                            "", "", "", "","","",0f);

                                }while (DAT_AUD.moveToNext());

                            }
                            DAT_AUD.close();

                        } else {
                            oCliente = gestorCliente.BuscarNombre(DAT_RUT.getString(1));
                            texto = MdShared.RPAD(texto, 60);

                            String lcSentencia2 = DAT_RUT.getString(1).trim()+" "+
                                    Filtro(MdShared.RPAD(oCliente.getNomCom(), 40))+" No visitado";

                            if (lcSentencia2.length() > 60) {
                                texto = lcSentencia2.substring(0, 60);
                            } else {
                                texto = MdShared.RPAD(lcSentencia2, 60);
                            }

                            // With rbActivos checked, unvisited clients are listed only when
                            // getSiTu is "1". piInd advances only when a row is actually written.
                            if (rbActivos.isChecked()) {
                                if (oCliente.getSiTu().trim().equals("1")) {
                                    piInd++;
                                    gestorIMP.GrabaTmp("O" ,piInd,"",
                                            texto,
                                            DAT_RUT.getString(1),
                                            Filtro(oCliente.getNomCom()),
                                            "No visitado",
                                            "", "", "", "","","",0f);
                                }
                            } else {
                                piInd++;
                                gestorIMP.GrabaTmp("O" , piInd,"",
                                        texto,
                                        DAT_RUT.getString(1),
                                        Filtro(oCliente.getNomCom()),
                                        "No visitado",
                                        "", "", "", "","","",0f);
                            }

                        }
                    }

                } while(DAT_RUT.moveToNext());
            }
            DAT_RUT.close();

        }catch (Exception e){
            Aviso(e.getMessage());
        }
    }


    /**
     * Writes the 48-column variant. Unlike the 60-column one, the rbActivos filter applies to
     * audit rows, and unvisited clients are always listed.
     */
    private void NoVisitados2() {
        try {
            String lcINC;
            piInd++;
            // The 21-character title between runs of 13 and 14 gives the 48-column width.
            String texto =
                    MdShared.Repite("=", 13)+"(CLIENTES SIN VENTAS)"+MdShared.Repite("=", 14);
            gestorIMP.GrabaTmp("O", piInd,"",
                    texto,
                    "T","CLIENTES SIN VENTAS",
                    "","","","","","","",0f);
            piInd++;
            texto = " "+ MdShared.RPAD(" CODIGO  CLIENTE                    INCIDENCIA  ",47);
            gestorIMP.GrabaTmp("O", piInd,"s",
                    texto,
                    "CODIGO", "CLIENTE","INCIDENCIA",
                    "", "", "", "","","",0f);

            pcCliEnvio = oGeneral.getSelCli();
            String lcSentencia="SELECT fcOrdSwVis, fcOrdCli, fiOrdDE FROM ORDRUT group by fcOrdCli , fiOrdDE" ;

            // Si el pedido los Determina el preventa, recorremos la tabla filtrando por los clientes que le toca ese día

            if ((oGeneral.getFun().substring(2,3).trim().equals("1") && pcCliEnvio.trim().equals("3"))){

                lcSentencia= "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE , fcOrdDiaSem FROM ORDRUT " +
                        "WHERE fcOrdDiaSem = '"+ String.format(Locale.getDefault(), "%d", piDiaSem) +"'" +  " group by fcOrdCli , fiOrdDE" ;
            }

            Cursor DAT_RUT = db.rawQuery(lcSentencia, null);

            if (DAT_RUT.moveToFirst()) {

                lcINC="";
                do {

                    if (DAT_RUT.getString(0).substring(0,1).equals("0") && DAT_RUT.getString(0).substring(1,2).equals("0") ) {

                        if  (DAT_RUT.getString(0).substring(2,3).equals("1")) {
                            piInd++;

                            lcSentencia = "Select fiAudCodigo ,fcAudCliente, fiAudDirecc From AUDITORIA" +
                                    " where fcAudCliente = ? AND " +
                                    " fiAudDirecc =" + DAT_RUT.getInt(2) + " AND fiAudCodigo < 950 ";


                            Cursor DAT_AUD = db.rawQuery(lcSentencia, new String[]{String.valueOf(DAT_RUT.getString(1))});

                            if (DAT_AUD.moveToFirst()) {

                                do {
                                    oCliente = gestorCliente.BuscarNombre(DAT_RUT.getString(1));

                                    String lcSentePrin = "SELECT fiIncCod, fcIncNombre FROM INCIDENCIAS WHERE " +
                                            "fiIncCod ="+DAT_AUD.getInt(0);
                                    Cursor DAT_PRIN3 = db.rawQuery(lcSentePrin, null);
                                    if (DAT_PRIN3.moveToFirst ()){
                                        lcINC = DAT_PRIN3.getString(1);
                                    }
                                    // Fixed columns: 8 for the code, a space, 26 for the name, a
                                    // space and 11 for the incidence. That is exactly 47
                                    // characters.
                                    texto =  MdShared.RPAD(DAT_RUT.getString(1).trim(), 8).substring(0,8)+" "+
                                            Filtro(MdShared.RPAD(oCliente.getNomCom(), 26)).substring(0,26)+" "+
                                            MdShared.RPAD(lcINC, 11).substring(0,11);

                                    // A 47-character line gets a leading space and becomes 48, in
                                    // line with the header row that also starts with a space.
                                    if (texto.length() > 48) {
                                        texto = texto.substring(0, 48);
                                    } else if (texto.length() < 48) {
                                        texto =  " "+MdShared.RPAD(texto, 47);
                                    }

                                    // The index was already taken for this client, so an inactive
                                    // client leaves a gap in the sequence when rbActivos is
                                    // checked.
                                    if (rbActivos.isChecked()) {
                                        if (oCliente.getSiTu().trim().equals("1")) {
                                            gestorIMP.GrabaTmp("O", piInd,"",
                                                    texto,
                                                    DAT_RUT.getString(1),
                                                    Filtro(oCliente.getNomCom()), lcINC,
                                                    "", "", "", "","","",0f);
                                        }
                                    } else {
                                        gestorIMP.GrabaTmp("O" , piInd,"",
                                                texto,
                                                DAT_RUT.getString(1),
                                                Filtro(oCliente.getNomCom()), lcINC,
                                                "", "", "", "","","",0f);
                                    }

                                }while (DAT_AUD.moveToNext());

                            }
                            DAT_AUD.close();

                        } else {

                            // Here piInd advances for every unvisited client, because no activity
                            // filter applies in this variant.
                            piInd++;

                            oCliente = gestorCliente.BuscarNombre(DAT_RUT.getString(1));
                            texto = MdShared.RPAD(texto, 60);

                            // Same 8/26/11 layout as the audit rows, with "No Visitado" (11
                            // characters) filling the incidence column exactly.
                            texto = MdShared.RPAD(DAT_RUT.getString(1).trim(), 8).substring(0,8)+" "+
                                    Filtro(MdShared.RPAD(oCliente.getNomCom(), 26)).substring(0,26)+" "+
                                    MdShared.RPAD("No Visitado", 11).substring(0,11);

                            if (texto.length() > 48) {
                                texto = texto.substring(0, 48);
                            } else if (texto.length() < 48) {
                                texto =  " "+MdShared.RPAD(texto, 47);
                            }

                            gestorIMP.GrabaTmp("O" , piInd,"",
                                    texto,
                                    DAT_RUT.getString(1),
                                    Filtro(oCliente.getNomCom()),
                                    "No visitado",
                                    "", "", "", "","","",0f);
                        }
                    }

                } while(DAT_RUT.moveToNext());
            }
            DAT_RUT.close();

        }catch (Exception e){
            Aviso(e.getMessage());
        }
    }


    /**
     * Writes the 40-column variant. Its flow matches the 48-column one: the rbActivos filter on
     * audit rows only, and unvisited clients always listed.
     */
    private void NoVisitadosEpson() {

        try {
            String lcINC;
            piInd++;
            // The 21-character title between runs of 9 and 10 gives the 40-column width.
            String texto =
                    MdShared.Repite("=", 9)+"(CLIENTES SIN VENTAS)"+MdShared.Repite("=", 10);
            gestorIMP.GrabaTmp("O", piInd,"",
                    texto,
                    "T","CLIENTES SIN VENTAS",
                    "","","","","","","",0f);
            piInd++;
            texto = MdShared.RPAD(" CODIGO  CLIENTE              INCIDENCIA",40);
            gestorIMP.GrabaTmp("O", piInd,"s",
                    texto,
                    "CODIGO", "CLIENTE","INCIDENCIA",
                    "", "", "", "","","",0f);
            pcCliEnvio = oGeneral.getSelCli();

            String lcSentencia="SELECT fcOrdSwVis, fcOrdCli, fiOrdDE FROM ORDRUT group by fcOrdCli , fiOrdDE" ;

            // Si el pedido los Determina el preventa, recorremos la tabla filtrando por los clientes que le toca ese día

            if ((oGeneral.getFun().substring(2,3).trim().equals("1") && pcCliEnvio.trim().equals("3"))){

                lcSentencia= "SELECT fcOrdSwVis, fcOrdCli, fiOrdDE , fcOrdDiaSem FROM ORDRUT " +
                        "WHERE fcOrdDiaSem = '"+ String.format(Locale.getDefault(), "%d", piDiaSem) +"'" +  " group by fcOrdCli , fiOrdDE" ;
            }

            Cursor DAT_RUT = db.rawQuery(lcSentencia, null);

            if (DAT_RUT.moveToFirst()) {

                lcINC="";
                do {

                    if (DAT_RUT.getString(0).substring(0,1).equals("0") && DAT_RUT.getString(0).substring(1,2).equals("0") ) {

                        if  (DAT_RUT.getString(0).substring(2,3).equals("1")) {
                            piInd++;

                            lcSentencia = "Select fiAudCodigo ,fcAudCliente, fiAudDirecc From AUDITORIA" +
                                    " where fcAudCliente = ? AND " +
                                    " fiAudDirecc =" + DAT_RUT.getInt(2) + " AND fiAudCodigo < 950 ";


                            Cursor DAT_AUD = db.rawQuery(lcSentencia, new String[]{String.valueOf(DAT_RUT.getString(1))});

                            if (DAT_AUD.moveToFirst()) {

                                do {
                                    oCliente = gestorCliente.BuscarNombre(DAT_RUT.getString(1));

                                    String lcSentePrin = "SELECT fiIncCod, fcIncNombre FROM INCIDENCIAS WHERE " +
                                            "fiIncCod ="+DAT_AUD.getInt(0);
                                    Cursor DAT_PRIN3 = db.rawQuery(lcSentePrin, null);
                                    if (DAT_PRIN3.moveToFirst ()){
                                        lcINC = DAT_PRIN3.getString(1);
                                    }


                                    // Fixed columns: 8 for the code, a space, 21 for the name, a
                                    // space and 10 for the incidence. That is 41 characters, so
                                    // the cut below keeps only the first 9 characters of the
                                    // incidence.
                                    texto =  MdShared.RPAD(DAT_RUT.getString(1).trim(), 8).substring(0,8)+" "+
                                            Filtro(MdShared.RPAD(oCliente.getNomCom(), 21)).substring(0,21)+" "+
                                            MdShared.RPAD(lcINC, 10).substring(0,10);

                                    // The fixed columns always produce 41 characters, so only the
                                    // truncating branch runs here.
                                    if (texto.length() > 40) {
                                        texto = texto.substring(0, 40);
                                    } else if (texto.length() < 40) {
                                        texto = MdShared.RPAD(texto, 40);
                                    }

                                    if (rbActivos.isChecked()) {
                                        if (oCliente.getSiTu().trim().equals("1")) {
                                            gestorIMP.GrabaTmp("O", piInd,"",
                                                    texto,
                                                    DAT_RUT.getString(1),
                                                    Filtro(oCliente.getNomCom()), lcINC,
                                                    "", "", "", "","","",0f);
                                        }
                                    } else {
                                        gestorIMP.GrabaTmp("O", piInd,"",
                                                texto,
                                                DAT_RUT.getString(1),
                                                Filtro(oCliente.getNomCom()), lcINC,
                                                "", "", "", "","","",0f);
                                    }

                                }while (DAT_AUD.moveToNext());

                            }
                            DAT_AUD.close();

                        } else {
                            piInd++;

                            oCliente = gestorCliente.BuscarNombre(DAT_RUT.getString(1));
                            texto = MdShared.RPAD(texto, 60);

                            // "No Visitado" is 11 characters: the 10-column slice keeps "No
                            // Visitad", and the cut to 40 then leaves "No Visita".
                            texto =  MdShared.RPAD(DAT_RUT.getString(1).trim(), 8).substring(0,8)+" "+
                                    Filtro(MdShared.RPAD(oCliente.getNomCom(), 21)).substring(0,21)+" "+
                                    MdShared.RPAD("No Visitado", 10).substring(0,10);

                            if (texto.length() > 40) {
                                texto = texto.substring(0, 40);
                            } else if (texto.length() < 40) {
                                texto = MdShared.RPAD(texto, 40);
                            }

                            gestorIMP.GrabaTmp("O" , piInd,"",
                                    texto,
                                    DAT_RUT.getString(1),
                                    Filtro(oCliente.getNomCom()),
                                    "No visitado",
                                    "", "", "", "","","",0f);

                        }
                    }

                } while(DAT_RUT.moveToNext());
            }
            DAT_RUT.close();

        }catch (Exception e){
            // An exception leaves the section partly written, and piInd stays at the last index
            // used.
            Aviso(e.getMessage());
        }
    }


}
