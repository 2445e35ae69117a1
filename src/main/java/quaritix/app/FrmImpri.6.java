package quaritix.app;

import android.app.Activity;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Cliente;
import quaritix.beans.Entrega;
import quaritix.beans.MdShared;
import quaritix.beans.NEClientes;
import quaritix.beans.PedidosCab;

/**
 * Activity that fills the temporary print table with ticket header records and receives Epson
 * printer callbacks through ReceiveListener.
 */
public class FrmImpri extends Activity implements ReceiveListener {

    private String pcCli;
    private PedidosCab oPedCab;
    private NEClientes oNECli;
    private Cliente oCliente; // Objetos
    private Entrega oEntrega; // Objetos
    private GestorEntrega gestorENT;
    private String pcNomSerie;
    private int piDE;
    private String pcShLicencia;
    /**
     * "0" adds the address lines D2 to D4 under the client name. "1" appends the client code to
     * the name and leaves out those lines. Any other value prints the plain name with no address.
     */
    private String pcDos = "0";
    /**
     * True for a quick invoice ("factura rápida"). The client block then comes from the order
     * header fields instead of oCliente.
     */
    private boolean plSWFR = false;
    private GestorTmpImp gestorIMP;
    // Cabecera
    private String pcTXTCAB1 = "";
    private String pcTXTCAB2 = "";
    private String pcTXTCAB3 = "";
    private String pcTXTCAB4 = "";
    private String pcTXTCAB5 = "";


    /**
     * Writes the header records for the 48-column layout: section "C" holds company lines and
     * date/series, "D" the client block, "F" row 8 the column titles. Returns false if anything
     * throws; records already written by GrabaTmp stay in the table.
     */
    private boolean CargaCABE2() {

        boolean llOK = true;

        try {
            // Carga Cabecera : GRABAMOS BD//////////////////////////////////////////////////////////////////////////////////////////////
            if (pcTXTCAB1.trim().compareTo("") != 0) {
                gestorIMP.GrabaTmp("C", 1, "", pcTXTCAB1, "", "", "", "", "", "", "", "", "", 0F);
            }

            if (pcTXTCAB2.trim().compareTo("") != 0) {
                gestorIMP.GrabaTmp("C", 2, "", pcTXTCAB2, "", "", "", "", "", "", "", "", "", 0F);
            }

            if (pcTXTCAB3.trim().compareTo("") != 0) {
                gestorIMP.GrabaTmp("C", 3, "", pcTXTCAB3, "", "", "", "", "", "", "", "", "", 0F);
            }

            if (pcTXTCAB4.trim().compareTo("") != 0) {
                gestorIMP.GrabaTmp("C", 4, "", pcTXTCAB4, "", "", "", "", "", "", "", "", "", 0F);
            }

            if (pcTXTCAB5.trim().compareTo("") != 0) {
                gestorIMP.GrabaTmp("C", 5, "", pcTXTCAB5, "", "", "", "", "", "", "", "", "", 0F);
            }

            {
                String txtImp;

                txtImp = "Fecha :" + oPedCab.getFecha() + " " + oPedCab.getHoraMov() + " ";
                txtImp = MdShared.LPAD(txtImp, 48);
                gestorIMP.GrabaTmp("C", 6, "s", txtImp, "", "", "", "", "", "", "", "", "", 0F);

                txtImp = " " + pcNomSerie + " " + oPedCab.getPedido().trim();
                if (txtImp.length() > 48) txtImp = txtImp.substring(0, 48);
                txtImp = MdShared.RPAD(txtImp, 48);
                gestorIMP.GrabaTmp("C", 7, "s", Filtro(txtImp), "", "", "", "", "", "", "", "", "", 0F);

                // 12 spaces + the 13-character title + 23 spaces (48 - 25) gives exactly 48
                // columns.
                txtImp = MdShared.Repite(" ", 12) + "C L I E N T E" + MdShared.Repite(" ", 48 - 25);
                gestorIMP.GrabaTmp("C", 8, "s", txtImp, "", "", "", "", "", "", "", "", "", 0F);

            }
//////////////// DESGLOSE DE CLIENTE/////////////////////////////////////////////////////////////////////////////////

            if (!plSWFR) {//No es factura rápida
                String lcNombre;

                lcNombre = " " + Filtro(oCliente.getNomFis());
                if (pcDos.trim().compareTo("1") == 0)
                    lcNombre = " " + Filtro(oCliente.getNomFis()) + "(" + oCliente.getCodigo() + ")";

                // Truncating before RPAD keeps every client line at exactly 48 characters.
                if (lcNombre.length() > 48) lcNombre = lcNombre.substring(0, 48);
                lcNombre = MdShared.RPAD(lcNombre, 48);
                gestorIMP.GrabaTmp("D", 1, "", lcNombre, "", "", "", "", "", "", "", "", "", 0F);

                if (pcDos.trim().compareTo("0") == 0) {
                    String lcDom;
                    lcDom = " " + oCliente.getSigla().trim() + " " + Filtro(oCliente.getDomicilio()).trim() + "," + oCliente.getNumero();
                    if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                    lcDom = MdShared.RPAD(lcDom, 48);
                    gestorIMP.GrabaTmp("D", 2, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = " " + oCliente.getCodPos() + " " + Filtro(oCliente.getPoblacion()) + "   Tlf:" + oCliente.getTelefono1();
                    if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                    lcDom = MdShared.RPAD(lcDom, 48);
                    gestorIMP.GrabaTmp("D", 3, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = "     " + oCliente.getCodigo();
                    if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                    lcDom = MdShared.RPAD(lcDom, 48);
                    // The delivery number is zero-padded to three digits after trimming the
                    // padding, e.g. code "123" with piDE 3 becomes "123/003".
                    if (piDE != 0)
                        lcDom = lcDom.trim() + "/" + String.format(Locale.getDefault(), "%03d", piDE);

                    // When the order has a supplier, the origin code replaces the client code,
                    // including any delivery suffix added above. This has to come after the suffix
                    // step.
                    if (!oPedCab.getProveedor().trim().equals("")) {
                        lcDom = oNECli.getCodOrigen();
                    }

                    lcDom = " " + Filtro(oCliente.getProvincia()) + " Cod:" + lcDom.trim() + "  CIF:" +
                            oCliente.getCif();
                    if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                    lcDom = MdShared.RPAD(lcDom, 48);
                    gestorIMP.GrabaTmp("D", 4, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                }

                String lcNomCom;
                lcNomCom = MdShared.RPAD(Filtro(oCliente.getNomCom()), 48);
                // Delivery addresses are keyed by client and the delivery number padded to three
                // digits, e.g. 7 becomes "007". A null result means no record, and only the
                // trade-name line is printed.
                oEntrega = gestorENT.lee(pcCli, String.format(Locale.getDefault(), "%03d", piDE));
                if (oEntrega != null) {////////////////TIENE ENTREGA
                    // Hay dirección de entrega diferente de la habitual : Maestro clientes
                    boolean llMismaDir = true;
                    if (!oCliente.getSigla().trim().equals(oEntrega.getSigla().trim()))
                        llMismaDir = false;
                    if (!oCliente.getDomicilio().trim().equals(oEntrega.getDomicilio().trim()))
                        llMismaDir = false;
                    if (!oCliente.getNumero().trim().equals(oEntrega.getNumero().trim()))
                        llMismaDir = false;
                    if (!oCliente.getCodPos().trim().equals(oEntrega.getCodPos().trim()))
                        llMismaDir = false;
                    // The raw comparison above already clears the flag on any difference, so this
                    // filtered comparison can only add cases, never restore equality.
                    if (!Filtro(oCliente.getDomicilio().trim()).equals(Filtro(oEntrega.getDomicilio().trim())))
                        llMismaDir = false;

                    if (!Filtro(oCliente.getPoblacion().trim()).equals(Filtro(oEntrega.getPobla().trim())))
                        llMismaDir = false;

                    // Only a differing delivery address prints the "Entrega" title plus D6 and D7.
                    // Otherwise D5 is just the indented trade name.
                    if (!llMismaDir) {//Manda la dirección de entrega
                        String lcTit;

                        // " Entrega" (8 characters) plus 13 spaces puts the trade name at column
                        // 22. Filtro runs over the whole title, padding included.
                        lcTit = Filtro(" Entrega" + MdShared.Repite(" ", 13) + lcNomCom);
                        if (lcTit.length() > 48) lcTit = lcTit.substring(0, 48);
                        lcTit = MdShared.RPAD(lcTit, 48);
                        gestorIMP.GrabaTmp("D", 5, "s", lcTit, "", "", "", "", "", "", "", "", "", 0F);

                        // Metemos la información de la dirección de entrega
                        String lcDom;

                        lcDom = oEntrega.getSigla().trim() + " " + Filtro(oEntrega.getDomicilio().trim());
                        // lcDom always holds at least the joining space, so it is trimmed to test
                        // for content. The comma is added only when sigla or street is present.
                        if (!lcDom.trim().equals(""))
                            lcDom = lcDom + ",";
                        lcDom = " " + lcDom + Filtro(oEntrega.getNumero());
                        // D6 is written only when the line has content, so the table may hold D5
                        // and D7 without D6.
                        if (!lcDom.trim().equals("")) {
                            if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                            lcDom = MdShared.RPAD(lcDom, 48);
                            gestorIMP.GrabaTmp("D", 6, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                        }

                        lcDom = " " + oEntrega.getCodPos().trim() + " " + Filtro(oEntrega.getPobla().trim());
                        if (!oEntrega.getTlf1().trim().equals(""))
                            lcDom = lcDom + " Tlf:" + Filtro(oEntrega.getTlf1().trim());
                        // The same rule applies to D7: a blank postcode, town and phone means no
                        // record.
                        if (!lcDom.trim().equals("")) {
                            if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                            lcDom = MdShared.RPAD(lcDom, 48);
                            gestorIMP.GrabaTmp("D", 7, "s", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                        }
                    } else {
                        // 20 spaces + the 48-character padded name = 68 characters, cut to 48, so
                        // only the first 28 characters of the trade name show.
                        lcNomCom = MdShared.Repite(" ", 20) + lcNomCom;
                        if (lcNomCom.length() > 48) lcNomCom = lcNomCom.substring(0, 48);
                        lcNomCom = MdShared.RPAD(lcNomCom, 48);
                        gestorIMP.GrabaTmp("D", 5, "s", lcNomCom, "", "", "", "", "", "", "", "", "", 0F);
                    }
                } else {//No tiene Entrega
                    lcNomCom = MdShared.Repite(" ", 20) + lcNomCom;
                    if (lcNomCom.length() > 48) lcNomCom = lcNomCom.substring(0, 48);
                    lcNomCom = MdShared.RPAD(lcNomCom, 48);
                    gestorIMP.GrabaTmp("D", 5, "s", lcNomCom, "", "", "", "", "", "", "", "", "", 0F);
                }
            } else {//Es factura rapida
                String lcNombre;

                lcNombre = Filtro(oPedCab.getNomFis());
                // The "(Nueva Alta)" form uses the unfiltered name.
                if (pcDos.trim().compareTo("1") == 0)
                    lcNombre = oPedCab.getNomFis() + "(Nueva Alta)";
                // The GRE licence check runs last, so "VENTAS CONTADO" wins even when pcDos is
                // "1".
                if (pcShLicencia.trim().compareTo("GRE") == 0)
                    lcNombre = "VENTAS CONTADO";

                if (lcNombre.length() > 48) lcNombre = lcNombre.substring(0, 48);
                lcNombre = " " + lcNombre;
                lcNombre = MdShared.RPAD(lcNombre, 48);
                gestorIMP.GrabaTmp("D", 1, "", lcNombre, "", "", "", "", "", "", "", "", "", 0F);

                if (pcDos.trim().compareTo("0") == 0) {
                    String lcDom;
                    lcDom = oPedCab.getFSigla().trim() + " " + oPedCab.getFDom().trim();
                    // The comma is added only when both the street part and the number are
                    // non-blank.
                    if ((!lcDom.trim().equals("")) && (!oPedCab.getFNum().trim().equals("")))
                        lcDom = lcDom + ",";
                    lcDom = lcDom + oPedCab.getFNum();

                    if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                    lcDom = " " + lcDom;
                    lcDom = MdShared.RPAD(lcDom, 48);
                    gestorIMP.GrabaTmp("D", 2, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = oPedCab.getFCodPo() + " " + oPedCab.getFPob();
                    // In a quick invoice the phone shown is the getPedidoNE value, printed only
                    // when non-blank.
                    if (!oPedCab.getPedidoNE().trim().equals(""))
                        lcDom = lcDom + "   Tlf:" + oPedCab.getPedidoNE();
                    if (lcDom.length() > 48) lcDom = lcDom.substring(0, 48);
                    lcDom = " " + lcDom;
                    lcDom = MdShared.RPAD(lcDom, 48);
                    gestorIMP.GrabaTmp("D", 3, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = " " + Filtro(oPedCab.getFProv());
                    if (!pcShLicencia.trim().equals("GRE"))//Con licencia GRE no se imprime el CIF en FR
                        lcDom = lcDom + "  CIF:" +
                                oPedCab.getNIF();
                    gestorIMP.GrabaTmp("D", 4, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                }
                // El nombre Comercial pasa a ser la persona de contacto
                String lcNomCom;
                lcNomCom = MdShared.RPAD(Filtro(oPedCab.getNomCom()), 40);
                lcNomCom = MdShared.Repite(" ", 20) + lcNomCom;
                if (lcNomCom.length() > 48) lcNomCom = lcNomCom.substring(0, 48);
                lcNomCom = MdShared.RPAD(lcNomCom, 48);
                gestorIMP.GrabaTmp("D", 5, "s", lcNomCom, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;
            //////////////// CABECERA TITULOS ///////////////////////////////////////////////////////////////////////////////

            {
                String txtImp;
                txtImp = " " + "ARTICULO";
                // " ARTICULO" padded to 29 plus the 19-character titles gives 48. The truncate/pad
                // branch below keeps it at 48 if either part changes.
                txtImp = MdShared.RPAD(txtImp, 29);
                txtImp = txtImp + "  CANT PRECI  IMP. ";
                if (txtImp.length() > 48) txtImp = txtImp.substring(0, 48);
                else txtImp = MdShared.RPAD(txtImp, 48);
                gestorIMP.GrabaTmp("F", 8, "s", txtImp, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;

        } catch (Exception e) {
            llOK = false;
        }

        return llOK;

    }


    //*	Nombre      : FrmImpri -----CARGAS PARA EPSON
    private boolean CargaCABEEpson() {
        boolean llOK;

        llOK = true;

        try {
            // Blank company lines are skipped, leaving gaps in C1 to C5.
            if (pcTXTCAB1.trim().compareTo("") != 0) {
                if (pcTXTCAB1.length() > 40)
                    pcTXTCAB1 = pcTXTCAB1.substring(0, 39);

                pcTXTCAB1 = MdShared.RPAD(pcTXTCAB1, 40);
                gestorIMP.GrabaTmp("C", 1, "", pcTXTCAB1, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;
            if (pcTXTCAB2.trim().compareTo("") != 0) {
                if (pcTXTCAB2.length() > 40)
                    pcTXTCAB2 = pcTXTCAB2.substring(0, 39);
                pcTXTCAB2 = MdShared.RPAD(pcTXTCAB2, 40);
                gestorIMP.GrabaTmp("C", 2, "", pcTXTCAB2, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;

            if (pcTXTCAB3.trim().compareTo("") != 0) {
                if (pcTXTCAB3.length() > 40)
                    pcTXTCAB3 = pcTXTCAB3.substring(0, 39);
                pcTXTCAB3 = MdShared.RPAD(pcTXTCAB3, 40);
                gestorIMP.GrabaTmp("C", 3, "", pcTXTCAB3, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;

            if (pcTXTCAB4.trim().compareTo("") != 0) {
                if (pcTXTCAB4.length() > 40)
                    pcTXTCAB4 = pcTXTCAB4.substring(0, 39);
                pcTXTCAB4 = MdShared.RPAD(pcTXTCAB4, 40);
                gestorIMP.GrabaTmp("C", 4, "", pcTXTCAB4, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;
            if (pcTXTCAB5.trim().compareTo("") != 0) {
                if (pcTXTCAB5.length() > 40)
                    pcTXTCAB5 = pcTXTCAB5.substring(0, 39);
                pcTXTCAB5 = MdShared.RPAD(pcTXTCAB5, 40);
                gestorIMP.GrabaTmp("C", 5, "", pcTXTCAB5, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;
            {
                String txtImp;

                txtImp = "Fecha :" + oPedCab.getFecha() + " " + oPedCab.getHoraMov() + " ";
                // The date line is built to 40 columns with LPAD, where the other lines use RPAD.
                txtImp = MdShared.LPAD(txtImp, 40);
                gestorIMP.GrabaTmp("C", 6, "s", txtImp, "", "", "", "", "", "", "", "", "", 0F);

                txtImp = " " + pcNomSerie.trim() + " " + oPedCab.getPedido().trim();
                if (txtImp.length() > 40) txtImp = txtImp.substring(0, 40);
                txtImp = MdShared.RPAD(txtImp, 40);
                gestorIMP.GrabaTmp("C", 7, "s", Filtro(txtImp), "", "", "", "", "", "", "", "", "", 0F);

                txtImp = MdShared.Repite(" ", 13) + "C L I E N T E" + MdShared.Repite(" ", 13);
                gestorIMP.GrabaTmp("C", 8, "s", txtImp, "", "", "", "", "", "", "", "", "", 0F);
            }
//////////////// DESGLOSE DE CLIENTE/////////////////////////////////////////////////////////////////////////////////
            if (!plSWFR) {//No es factura rápida
                String lcNombre;

                // Here the code prefixes the name ("Cod:..."). With pcDos "1" the name is followed
                // by the code in brackets instead.
                lcNombre = "Cod:" + oCliente.getCodigo().trim() + " " + Filtro(oCliente.getNomFis());
                if (pcDos.trim().compareTo("1") == 0)
                    lcNombre = " " + Filtro(oCliente.getNomFis()) + "(" + oCliente.getCodigo() + ")";

                // Truncate then pad: each client line is exactly 40 characters.
                if (lcNombre.length() > 40) lcNombre = lcNombre.substring(0, 40);
                lcNombre = MdShared.RPAD(lcNombre, 40);
                gestorIMP.GrabaTmp("D", 1, "", lcNombre, "", "", "", "", "", "", "", "", "", 0F);

                if (pcDos.trim().compareTo("0") == 0) {
                    String lcDom;
                    lcDom = " " + oCliente.getSigla().trim() + " " + Filtro(oCliente.getDomicilio()).trim() + "," + oCliente.getNumero();
                    if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                    lcDom = MdShared.RPAD(lcDom, 40);
                    gestorIMP.GrabaTmp("D", 2, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = " " + oCliente.getCodPos() + " " + Filtro(oCliente.getPoblacion()) + "   Tlf:" + oCliente.getTelefono1();
                    if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                    lcDom = MdShared.RPAD(lcDom, 40);
                    gestorIMP.GrabaTmp("D", 3, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = "     " + oCliente.getCodigo();
                    if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                    lcDom = MdShared.RPAD(lcDom, 40);
                    if (piDE != 0)
                        lcDom = lcDom.trim() + "/" + String.format(Locale.getDefault(), "%03d", piDE);

                    if (!oPedCab.getProveedor().trim().equals("")) {
                        lcDom = oNECli.getCodOrigen();
                    }
                    lcDom = " " + Filtro(oCliente.getProvincia()) + "  CIF:" +
                            oCliente.getCif();
                    if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                    lcDom = MdShared.RPAD(lcDom, 40);
                    gestorIMP.GrabaTmp("D", 4, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                }
                String lcNomCom;
                lcNomCom = MdShared.RPAD(Filtro(oCliente.getNomCom()), 40);
                // The delivery lookup key is the client plus the delivery number padded to three
                // digits, e.g. 12 becomes "012".
                oEntrega = gestorENT.lee(pcCli, String.format(Locale.getDefault(), "%03d", piDE));
                if (oEntrega != null) {////////////////TIENE ENTREGA
                    // Hay dirección de entrega diferente de la habitual : Maestro clientes
                    boolean llMismaDir = true;
                    if (!oCliente.getSigla().trim().equals(oEntrega.getSigla().trim()))
                        llMismaDir = false;
                    if (!oCliente.getDomicilio().trim().equals(oEntrega.getDomicilio().trim()))
                        llMismaDir = false;
                    if (!oCliente.getNumero().trim().equals(oEntrega.getNumero().trim()))
                        llMismaDir = false;
                    if (!oCliente.getCodPos().trim().equals(oEntrega.getCodPos().trim()))
                        llMismaDir = false;
                    if (!Filtro(oCliente.getDomicilio().trim()).equals(Filtro(oEntrega.getDomicilio().trim())))
                        llMismaDir = false;

                    if (!Filtro(oCliente.getPoblacion().trim()).equals(Filtro(oEntrega.getPobla().trim())))
                        llMismaDir = false;

                    if (!llMismaDir) {//Manda la dirección de entrega
                        String lcTit;

                        // " Entrega" plus 13 spaces puts the trade name at column 22, and the cut
                        // to 40 leaves its first 19 characters.
                        lcTit = Filtro(" Entrega" + MdShared.Repite(" ", 13) + lcNomCom);
                        if (lcTit.length() > 40) lcTit = lcTit.substring(0, 40);
                        lcTit = MdShared.RPAD(lcTit, 40);
                        gestorIMP.GrabaTmp("D", 5, "s", lcTit, "", "", "", "", "", "", "", "", "", 0F);

                        // Metemos la información de la dirección de entrega
                        String lcDom;

                        lcDom = oEntrega.getSigla().trim() + " " + Filtro(oEntrega.getDomicilio().trim());
                        if (!lcDom.trim().equals(""))
                            lcDom = lcDom + ",";
                        lcDom = " " + lcDom + Filtro(oEntrega.getNumero());
                        // D6 is skipped when the street line is blank.
                        if (!lcDom.trim().equals("")) {
                            if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                            lcDom = MdShared.RPAD(lcDom, 40);
                            gestorIMP.GrabaTmp("D", 6, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                        }
                        lcDom = " " + oEntrega.getCodPos().trim() + " " + Filtro(oEntrega.getPobla().trim());
                        if (!oEntrega.getTlf1().trim().equals(""))
                            lcDom = lcDom + " Tlf:" + Filtro(oEntrega.getTlf1().trim());
                        // D7 is skipped when postcode, town and phone are all blank.
                        if (!lcDom.trim().equals("")) {
                            if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                            lcDom = MdShared.RPAD(lcDom, 40);
                            gestorIMP.GrabaTmp("D", 7, "s", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                        }
                    } else {
                        // 20 spaces + the 40-character padded name = 60, cut to 40, so only the
                        // first 20 characters of the trade name show.
                        lcNomCom = MdShared.Repite(" ", 20) + lcNomCom;
                        if (lcNomCom.length() > 40) lcNomCom = lcNomCom.substring(0, 40);
                        lcNomCom = MdShared.RPAD(lcNomCom, 40);
                        gestorIMP.GrabaTmp("D", 5, "s", lcNomCom, "", "", "", "", "", "", "", "", "", 0F);
                    }
                } else {//No tiene Entrega
                    lcNomCom = MdShared.Repite(" ", 20) + lcNomCom;
                    if (lcNomCom.length() > 40) lcNomCom = lcNomCom.substring(0, 40);
                    lcNomCom = MdShared.RPAD(lcNomCom, 40);
                    gestorIMP.GrabaTmp("D", 5, "s", lcNomCom, "", "", "", "", "", "", "", "", "", 0F);
                }
            } else {//Es factura rápida
                String lcNombre;

                lcNombre = Filtro(oPedCab.getNomFis());
                if (pcDos.trim().compareTo("1") == 0)
                    lcNombre = oPedCab.getNomFis() + "(Nueva Alta)";
                // The GRE licence check runs last and overrides any pcDos "1" name.
                if (pcShLicencia.trim().compareTo("GRE") == 0)
                    lcNombre = "VENTAS CONTADO";

                if (lcNombre.length() > 40) lcNombre = lcNombre.substring(0, 40);
                lcNombre = " " + lcNombre;
                lcNombre = MdShared.RPAD(lcNombre, 40);
                gestorIMP.GrabaTmp("D", 1, "", lcNombre, "", "", "", "", "", "", "", "", "", 0F);

                if (pcDos.trim().compareTo("0") == 0) {
                    String lcDom;
                    lcDom = oPedCab.getFSigla().trim() + " " + oPedCab.getFDom().trim();
                    // The comma is added only when both the street part and the number are
                    // non-blank.
                    if ((!lcDom.trim().equals("")) && (!oPedCab.getFNum().trim().equals("")))
                        lcDom = lcDom + ",";
                    lcDom = lcDom + oPedCab.getFNum();

                    if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                    lcDom = " " + lcDom;
                    lcDom = MdShared.RPAD(lcDom, 40);
                    gestorIMP.GrabaTmp("D", 2, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = oPedCab.getFCodPo() + " " + oPedCab.getFPob();
                    // The phone shown is the getPedidoNE value, printed only when non-blank.
                    if (!oPedCab.getPedidoNE().trim().equals(""))
                        lcDom = lcDom + "   Tlf:" + oPedCab.getPedidoNE();
                    if (lcDom.length() > 40) lcDom = lcDom.substring(0, 40);
                    lcDom = " " + lcDom;
                    lcDom = MdShared.RPAD(lcDom, 40);
                    gestorIMP.GrabaTmp("D", 3, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);

                    lcDom = " " + Filtro(oPedCab.getFProv());
                    if (!pcShLicencia.trim().equals("GRE")) {//Con licencia GRE no se imprime el CIF en fac. rápidas
                        lcDom = lcDom + "  CIF:" +
                                oPedCab.getNIF();
                    }
                    gestorIMP.GrabaTmp("D", 4, "", lcDom, "", "", "", "", "", "", "", "", "", 0F);
                }
                // El nombre Comercial pasa a ser la persona de contacto
                String lcNomCom;
                lcNomCom = MdShared.RPAD(Filtro(oPedCab.getNomCom()), 40);
                // The trade name, here the contact person, shows only its first 20 characters
                // after the 20-space indent.
                lcNomCom = MdShared.Repite(" ", 20) + lcNomCom;
                if (lcNomCom.length() > 40) lcNomCom = lcNomCom.substring(0, 40);
                lcNomCom = MdShared.RPAD(lcNomCom, 40);
                gestorIMP.GrabaTmp("D", 5, "s", lcNomCom, "", "", "", "", "", "", "", "", "", 0F);
            }

            //////////////// CABECERA TITULOS ///////////////////////////////////////////////////////////////////////////////

            {
                String txtImp;
                txtImp = " " + "ARTICULO";
                // " ARTICULO" padded to 20 plus the 20-character titles gives exactly 40.
                txtImp = MdShared.RPAD(txtImp, 20);
                txtImp = txtImp + "  CANT  PRECI  IMP. ";
                if (txtImp.length() > 40) txtImp = txtImp.substring(0, 40);
                else txtImp = MdShared.RPAD(txtImp, 40);
                gestorIMP.GrabaTmp("F", 8, "s", txtImp, "", "", "", "", "", "", "", "", "", 0F);
            }
            ;

        } catch (Exception e) {
            llOK = false;
        }
        ;

        return llOK;
    }
}
