package quaritix.app;

import android.app.Activity;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import quaritix.bbdd.GestorEntrega;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.AlbCirCab;
import quaritix.beans.Cliente;
import quaritix.beans.Entrega;
import quaritix.beans.MdShared;
import quaritix.beans.NEClientes;
import quaritix.beans.PedidosCab;

public class FrmImpri extends Activity   implements ReceiveListener {

    /*Instancia a los gestores de tablas*/
    private GestorEntrega gestorENT;
    private   GestorTmpImp gestorIMP;

    /*Objetos con beans de la aplicación*/
    private	PedidosCab 		oPedCab;
    private	Cliente			oCliente;
    private Entrega			oEntrega;
    private AlbCirCab		oAlbCab;
    private NEClientes		oNECli;

    private String  pcDos = "0";

    private String pcShLicencia;
    private String pcWTITU = "";

    /*Temporal de impresion*/

    private String	pcTXTCAB1 = "";	// Texto Cabecera 1
    private String	pcTXTCAB2 = "";	// Texto Cabecera 2
    private String	pcTXTCAB3 = "";	// Texto Cabecera 3
    private String  pcTXTCAB4 = "";	// Texto Cabecera 4
    private String  pcTXTCAB5 = "";	// Texto Cabecera 5
    private String	pcNomSerie;			// Descripcion de la serie

    private int 		piDE;
    private String		pcCli;

    private boolean		plSWFR = false;
    private boolean		plGasoleos = false;

    /**
     * Writes the header rows ("C"), the customer rows ("D") and the title row ("F", 8) for the
     * current document into the print temp table. It returns false if any step throws, including a
     * null oPedCab, oCliente or pcShLicencia. Rows written before the failure stay in the table,
     * because nothing here removes them.
     */
    private boolean  CargaCABE1() {

        boolean rc;
        try {
            /*CARGO EL CABECERO INICIAL*/
            if ( !pcTXTCAB1.trim().equals("") ) {
                gestorIMP.GrabaTmp( "C",1,"",pcTXTCAB1,"","","","","","","","","", 0);
            }
            if ( !pcTXTCAB2.trim().equals("") ) {
                gestorIMP.GrabaTmp( "C",2,"",pcTXTCAB2,"","","","","","","","","", 0);
            }
            if ( !pcTXTCAB3.trim().equals("") ) {
                gestorIMP.GrabaTmp( "C",3,"",pcTXTCAB3,"","","","","","","","","", 0);
            }
            if ( !pcTXTCAB4.trim().equals("") ) {
                gestorIMP.GrabaTmp("C",4,"",pcTXTCAB4,"","","","","","","","","", 0);
            }

            if ( !pcTXTCAB5.trim().equals("") ) {
                gestorIMP.GrabaTmp("C",5,"",pcTXTCAB5,"","","","","","","","","", 0);
            }

            if ( pcShLicencia.trim().equals("CML") || pcShLicencia.trim().equals("CGM") || pcShLicencia.trim().equals("BRR")   ) {
                // This blank row reuses number 5, so it can sit beside a row already written from
                // pcTXTCAB5.
                gestorIMP.GrabaTmp("C",5,"", MdShared.Repite(" ",60) ,"","","","","","","","","", 0); }

            // && binds tighter than ||, so CDM always gets three blank rows, and ETT gets them
            // only when plGasoleos is false.
            if ( pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT") && plGasoleos==false ) {
                gestorIMP.GrabaTmp("C",5,"", MdShared.Repite(" ",60) ,"","","","","","","","","", 0);
                gestorIMP.GrabaTmp("C",5,"", MdShared.Repite(" ",60) ,"","","","","","","","","", 0);
                gestorIMP.GrabaTmp("C",5,"", MdShared.Repite(" ",60) ,"","","","","","","","","", 0); }

            String fecha ="Fecha :" + oPedCab.getFecha();
            // These licences print the date without the hour.
            if ( pcShLicencia.trim().equals("GDT") || pcShLicencia.trim().equals("GEV") ||
                    pcShLicencia.trim().equals("ACU") || pcShLicencia.trim().equals("COR") ) {
                // Estas licencias no imprimen la hora
            } else
                fecha = fecha + " " + oPedCab.getHoraMov();
            fecha = MdShared.LPAD( fecha , 60);

            gestorIMP.GrabaTmp("C",6,"s", fecha ,"","","","","","","","","", 0);

            // pcNomSerie is only assigned in gasoleos mode. Otherwise it keeps whatever value it
            // already had when it is read for row 7.
            if (plGasoleos)
            {
                if  ( oPedCab.getDocDoc().trim().equals("Factura"))
                {   pcNomSerie = "FAC.VENTA";
                    if ( oPedCab.getTipoDoc().trim().equals("D") )
                    { pcNomSerie = "FAC.DEVOL"; }
                }

                if  ( oPedCab.getDocDoc().trim().equals("Albaran"))
                {   pcNomSerie = "ALB.VENTA";
                    if ( oPedCab.getTipoDoc().trim().equals("D") )
                    { pcNomSerie = "ALB.DEVOL"; }
                }

                if  ( oPedCab.getDocDoc().trim().equals("N.Entrega"))
                {   pcNomSerie = "N.ENTREGA";
                    if ( oPedCab.getTipoDoc().trim().equals("D") )
                    { pcNomSerie = "N.DEVOLUC"; }
                }


                if  ( oPedCab.getDocDoc().trim().equals("Pedido"))
                {
                    if ( !oPedCab.getProveedor().trim().equals("") )
                    { pcNomSerie = "PED.NOTA "; }
                    else
                    { pcNomSerie = "PEDIDO   "; }


                    // A return type ("D") overrides both order names, including the "PED.NOTA "
                    // chosen when there is a supplier.
                    if ( oPedCab.getTipoDoc().trim().equals("D") )
                    { pcNomSerie = "PED.DEVOL"; }
                }
            }


            // This runs before oAlbCab is read for row 8.
            if (plGasoleos)
            {
                /* albaran de circulacion del pedido */
                BusAlbCir( oPedCab.getPedido(), oPedCab.getEje(),  oPedCab.getSerie(), oPedCab.getCentro(),  oPedCab.getTermi(), oPedCab.getNumero() );
                String S1;
                if ( oPedCab.getQuin().trim().equals("") )
                { S1 = MdShared.RPAD( pcNomSerie + " " + oPedCab.getPedido().trim(),60 ); }
                else
                { S1 = MdShared.RPAD( pcNomSerie + " " + oPedCab.getPedido().trim() + "     N.Referencia " + oPedCab.getQuin() ,60 ); }


                gestorIMP.GrabaTmp("C",7,"",Filtro(S1),"","","","","","","","","", 0);

                // In gasoleos mode the delivery note line takes row 8, which pushes the customer
                // banner to row 9 instead of 8.
                S1 = MdShared.RPAD( "ALBARAN DE CIRCULACION " + oAlbCab.getcCodigo() + "   Matricula (" + LeerDatosVehiculo( oAlbCab.getiVeh() ) + ")" ,60 );
                gestorIMP.GrabaTmp("C",8,"s", Filtro(S1),"","","","","","","","","", 0);
                gestorIMP.GrabaTmp("C",9,"s", MdShared.Repite(" ",23) + "C L I E N T E" + MdShared.Repite(" ",17) ,"","","","","","","","","",0);
            }
            else
            {
                String S1 = MdShared.RPAD(pcNomSerie + " " + oPedCab.getPedido().trim(),60);
                gestorIMP.GrabaTmp("C",7,"s",  Filtro(S1),"","","","","","","","","", 0);
                gestorIMP.GrabaTmp("C",8,"s", MdShared.Repite(" ",23) + "C L I E N T E" + MdShared.Repite(" ",17) ,"","","","","","","","","",0);
            }


            // plSWFR is a field, so once set for a type 9 customer under GRE or GEV, it stays true
            // for later calls as well.
            if ( plSWFR == false && oCliente.getTipoCli()==9) {
                if ( pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("GEV")  ) {
                    plSWFR = true; }
            }


            if ( plSWFR == false ) {
                String ALFAB = oCliente.getCodigo().trim();
                // For example, code "1234" with piDE 7 becomes "1234/007".
                if ( piDE!=0 )
                {ALFAB = oCliente.getCodigo().trim() + "/" + String.format(Locale.getDefault(),"%03d",piDE);}
                // When there is a supplier, the whole text is replaced, so the "/DE" suffix is
                // dropped.
                if ( !oPedCab.getProveedor().trim().equals("") )
                {ALFAB = oNECli.getCodOrigen() + " " + Filtro( oCliente.getNomFis() );}
                else
                {ALFAB = ALFAB + " " + Filtro(oCliente.getNomFis());}

                if ( ALFAB.length()>60 ) {
                    ALFAB = ALFAB.substring(0,60); }

                // This form is built after the 60 character cut, so its length is not limited
                // here.
                if ( pcDos.trim().equals("1") )
                { ALFAB = Filtro(oCliente.getNomFis()) + "(" + oCliente.getCodigo() + ")"; }
                gestorIMP.GrabaTmp("D",1,"",ALFAB,"","","","","","","","","", 0);


                // Address, town and CIF rows are written only for "0". With "1", rows 2 to 4 are
                // skipped.
                if ( pcDos.trim().equals("0") )
                { gestorIMP.GrabaTmp("D",2,"",oCliente.getSigla().trim() + " " + Filtro(oCliente.getDomicilio()).trim()+","+oCliente.getNumero(),"","","","","","","","","", 0); }

                if ( pcDos.trim().equals("0") )
                { gestorIMP.GrabaTmp("D",3,"",oCliente.getCodPos()+" "+Filtro(oCliente.getPoblacion()) +"  " + Filtro(oCliente.getProvincia()),"","","","","","","","","", 0); }

                if ( pcDos.trim().equals("0") )
                { gestorIMP.GrabaTmp("D",4,"","CIF: " + oCliente.getCif()+"   Tlf:"+oCliente.getTelefono1(),"","","","","","","","","", 0); }

                ALFAB = MdShared.RPAD(Filtro(oCliente.getNomCom()),40);
                // The lookup uses the same 3 digit delivery number, so "000" is used when piDE is
                // 0.
                oEntrega = (gestorENT.lee(pcCli, String.format(Locale.getDefault(), "%03d", piDE)));
                if ( oEntrega != null ) {
                    // Solo se imprime la entrega si su direccion difiere de la del cliente
                    boolean S1 =  ( oCliente.getSigla().trim().equals( oEntrega.getSigla().trim() ));
                    if ( S1 ) {
                        S1 =  ( oCliente.getDomicilio().trim().equals( oEntrega.getDomicilio().trim() ) ) ; }
                    if ( S1 ) {
                        S1 =  ( oCliente.getNumero().trim().equals( oEntrega.getNumero().trim() ) ) ; }
                    if ( S1 ) {
                        S1 =  ( oCliente.getCodPos().trim().equals( oEntrega.getCodPos().trim() ) ) ; }
                    if ( S1 ) {
                        S1 =  ( Filtro(oCliente.getDomicilio().trim()).equals( Filtro(oEntrega.getDomicilio().trim()) ) ); }
                    if ( S1 ) {
                        S1 =  ( Filtro(oCliente.getPoblacion().trim()).equals( Filtro(oEntrega.getPobla().trim() ) ) ); }
                    if ( S1 == false )
                    {
                        // "Entrega" (7) plus 13 spaces plus a 40 wide trade name gives 60 columns.
                        ALFAB = Filtro("Entrega" + MdShared.Repite(" ",13) + ALFAB );
                        if ( ALFAB.length() > 60 ) {
                            ALFAB = ALFAB.substring(0,60); }

                        gestorIMP.GrabaTmp("D",5,"s",ALFAB,"","","","","","","","","", 0);
                        ALFAB = oEntrega.getSigla().trim() + " " + Filtro(oEntrega.getDomicilio().trim());
                        // The comma is added only when a street was printed before the number.
                        if ( !ALFAB.trim().equals("") ) {
                            ALFAB = ALFAB + ","; }

                        ALFAB = ALFAB + Filtro(oEntrega.getNumero());


                        if ( !ALFAB.trim().equals("") ) {
                            gestorIMP.GrabaTmp("D",6,"",ALFAB,"","","","","","","","","", 0); }

                        ALFAB = oEntrega.getCodPos().trim() + " " + Filtro(oEntrega.getPobla().trim());

                        if ( !oEntrega.getTlf1().trim().equals("") )
                        { ALFAB = ALFAB + " Tlf:" + Filtro(oEntrega.getTlf1().trim()); }

                        if ( !ALFAB.trim().equals("") ) {
                            ALFAB = MdShared.RPAD(ALFAB,60);
                            gestorIMP.GrabaTmp("D",7,"s",ALFAB,"","","","","","","","","", 0); }
                    }
                    else {
                        // 20 spaces plus the 40 wide trade name keeps the line at 60 columns.
                        ALFAB = MdShared.Repite(" ",20) + ALFAB;
                        gestorIMP.GrabaTmp("D",5,"s",ALFAB,"","","","","","","","","", 0); }
                }
                else
                {
                    ALFAB = MdShared.Repite(" ",20) + ALFAB;
                    gestorIMP.GrabaTmp("D",5,"s",ALFAB,"","","","","","","","","", 0);
                }
            }
            else
            {
                // This branch takes the customer data from the order header instead of from
                // oCliente.
                String ALFAB = Filtro(oPedCab.getNomFis());

                if ( pcDos.trim().equals("1") )
                { ALFAB = oPedCab.getNomFis() + "(Nueva Alta)"; }

                // GRE, or an order of customer type 9, prints "VENTAS CONTADO" followed by three
                // blank rows in place of the address.
                if ( !pcShLicencia.trim().equals("GRE") && ! (oPedCab.getTipoCli()==9 )) {
                    if ( ALFAB.length()>60 ) {
                        ALFAB = ALFAB.substring(0,60); }

                    gestorIMP.GrabaTmp("D",1,"",ALFAB,"","","","","","","","","", 0);

                    if ( pcDos.trim().equals("0") ) {
                        if (oPedCab.getFDom().trim().equals("") )
                        { ALFAB = ""; }
                        else
                        { ALFAB = oPedCab.getFSigla().trim() + " " + oPedCab.getFDom().trim();
                            // The comma is added only when both the street and the number are
                            // present.
                            if ( !ALFAB.trim().equals("") && !oPedCab.getFNum().trim().equals("") )
                            { ALFAB = ALFAB + ","; }

                            ALFAB = ALFAB + oPedCab.getFNum();

                            if ( ALFAB.length()  > 60 ) {
                                ALFAB = ALFAB.substring(0,60); }
                        }

                        gestorIMP.GrabaTmp("D",2,"",ALFAB,"","","","","","","","","", 0);


                        ALFAB = oPedCab.getFCodPo()+" "+oPedCab.getFPob();

                        if ( !oPedCab.getPedidoNE().trim().equals("") )
                        { ALFAB = ALFAB + "   Tlf:" + oPedCab.getPedidoNE(); }

                        if ( ALFAB.length() > 60 ) {
                            ALFAB = ALFAB.substring(0,60); }

                        gestorIMP.GrabaTmp("D",3,"",ALFAB,"","","","","","","","","", 0);


                        ALFAB = Filtro(oPedCab.getFProv());

                        if ( !pcShLicencia.trim().equals("GRE" ) )
                        { ALFAB = ALFAB + "  CIF:" + oPedCab.getNIF(); }

                        gestorIMP.GrabaTmp("D",4,"",ALFAB,"","","","","","","","","", 0);
                    }

                    ALFAB = MdShared.RPAD(Filtro(oPedCab.getNomCom()),40);
                    ALFAB = MdShared.Repite(" ",20) + ALFAB;

                    gestorIMP.GrabaTmp("D",5,"s",ALFAB,"","","","","","","","","", 0);

                }
                else
                {
                    gestorIMP.GrabaTmp("D",1,"","VENTAS CONTADO","","","","","","","","","", 0);
                    ALFAB = MdShared.Repite(" ",60);
                    if ( ALFAB.length() > 60 ) {
                        ALFAB = ALFAB.substring(0,60); }

                    gestorIMP.GrabaTmp("D",2,"",ALFAB,"","","","","","","","","", 0);
                    ALFAB = MdShared.Repite(" ",60);
                    if ( ALFAB.length() > 60 ) {
                        ALFAB = ALFAB.substring(0,60);}
                    gestorIMP.GrabaTmp("D",3,"",ALFAB,"","","","","","","","","", 0);
                    ALFAB = MdShared.Repite(" ",60);
                    if ( ALFAB.length() > 60 ) {
                        ALFAB = ALFAB.substring(0,60);}
                    gestorIMP.GrabaTmp("D",4,"",ALFAB,"","","","","","","","","", 0);
                }
            }

            // The field itself is cut or padded to 60, so the changed value remains for later use.
            if ( pcWTITU.length()>60 ) {
                pcWTITU = pcWTITU.substring(0,60); }
            else { pcWTITU = MdShared.RPAD(pcWTITU,60);}

            gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","","","","","","","", 0);

            rc = true;

        } catch ( Exception e ) {
            rc = false; }
        return(rc); }
}
