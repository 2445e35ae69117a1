/*
 * Fetches one customer record from a SOAP service on a background thread and hands its decoded
 * fields to a listener. The constructor stores the request keys and reorders the caller's
 * day-first date into year-first form. doInBackground sends the pWSEnvioCliente call and copies
 * columns of the first returned row into fields by fixed position. Those fields, with plErrWS,
 * pcErrWS and cTexto2, are the only link between the worker thread and onPostExecute, which makes
 * one listener call: a connection error, a not-found message, or FinalCorrectoRecibeCli with every
 * decoded value.
 */
package quaritix.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import quaritix.beans.MdShared;

public class WSEnvioCliente extends AsyncTask<String, Integer, Integer> {
    String pcShURL;
    android.app.Activity activity;
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;

    /**
     * Request keys from the constructor, sent as piEmp and piDel.
     */
    int piEmpresa, piDelegacion;
    String fcCliCod;
    /**
     * fiCliDE is decoded from the response, while piDECli is the caller's value and is sent under
     * the property name pcDE.
     */
    int fiCliDE, piDECli;

    /**
     * Year, month and day pieces cut from the caller's date; they are only read inside the
     * constructor.
     */
    String cA, cM, cD;

    /**
     * pcCodCli is overwritten in doInBackground by its MdShared.LPAD form, so after the task runs
     * the field no longer holds the caller's text.
     */
    String pcCodCli, pcFecha;
    int piEjer;

    /**
     * Decoded response values keep their Java defaults (null, 0, 0f) when the customer is missing
     * or the call fails, but those defaults are never delivered, because both cases route
     * onPostExecute to an error callback.
     */
    String fcCliNomFis, fcCliNomCom, fcCliPers, fcCliCif, fcCliSig, fcCliNum;
    String fcCliDom, fcCliCodPos, fcCliPob, fcCliProv, fcCliPed;
    int fiCliTar, fiCliZon, fiCliEstab, fiCliCan, fiCliFide, fiCliTipo, fiCliFPag, fiCliTipFac, fiCliDPag1, fiCliDPag2, fiCliDPag3, fiCliRegimen, fiCliTabNego, fiCliAgencia;
    String fcCliTplg;
    String fcCliTf1, fcCliTlf2, fcCliVarSW, fcCliRieCero;
    /**
     * Trimmed raw column values that go into fcCliVarSW as they are, unlike the neighbouring
     * columns, which pass through MdShared.fxLOGSTR2.
     */
    String cGesEnvases, cProtDat, cProtTer; //<-- Gestor envases
    float fdCliDto, fdCliFin, fdCliFinDOS, fdCliDtoMer, fdCliDtoDOS;
    float fdCliRiesgo, fdCliRiesAcum;
    int fiCliMaxDias, fiCliMaxDoc, fiCliMaxDocDOS, fiRieDocAcum;
    float fdCliMaxImp;

    String fcCliMAper, fcCliMCier, fcCliTCier, fcCliTAper, fcCliSitu, fcCliPromInt;
    int fiCliTabSuge;
    String fcRieAutCla, fcRieDeFec, fcRieHaFec;
    float fdRiePed, fdRieAlb, fdRieRec, fdRieSal, fdRieD, fdRieDAlb, fdRieDPed, fdRiePCD;
    float fdGPSLatFis, fdGPSLonFis, fdGPSLatPos, fdGPSLonPos, fdGPSLatEnt, fdGPSLonEnt;

    /**
     * The error flag and message are set by doInBackground and read, then the flag is cleared, in
     * onPostExecute.
     */
    boolean plErrWS = false;
    String pcErrWS = "";
    /**
     * Listener contract: one call per finished task, either FinalCorrectoRecibeCli with all
     * decoded fields in this exact parameter order, or FinalErrorRecibeCli with a message.
     */
    public interface AsyncResponse {
        /**
         * The caller passes fiCliAgencia in the fiCliEstafeta position, and fcCliVarSW carries the
         * packed string built in doInBackground.
         */
        void FinalCorrectoRecibeCli(String fcCliCod, int fiCliDE, String fcCliNomFis, String fcCliNomCom, String fcCliPers, String fcCliCif, String fcCliSig,
                                   String fcCliNum, String fcCliDom, String fcCliCodPos, String fcCliPob, String fcCliProv, String fcCliPed, int fiCliTar, int fiCliZon,
                                   int fiCliEstab,  int fiCliCan,  int fiCliFide,
                                 String fcCliTplg,  int fiCliTipo,  int fiCliFPag,   float fdCliDto,  float fdCliDtoDOS,  String fcCliTf1,
                                   String fcCliTlf2 , int fiCliTipFac,  int fiCliDPag1,  int fiCliDPag2,  int fiCliDPag3,  String fcCliVarSW,
                                  float fdCliFin,  float fdCliFinDOS, int fiCliRegimen, int fiCliTabNego,  int fiCliEstafeta, String fcCliRieCero,
                                  float fdCliRiesgo, float fdCliRiesAcum, int fiCliMaxDias, int fiCliMaxDoc, int fiCliMaxDocDOS, float fdCliMaxImp,
                                  int fiRieDocacum, String fcRieAutcla, String fcRieDefec, String fcRieHafec, String fcCliSitu, int fiCliTabSuge, String fcCliPromint,
                                  float fdRieSal, float fdRieAlb, float fdRieRec, float fdRiePed, float fdRieD, float fdRieDalb, float fdRieDped, float fdRiePCD,
                                  float fdGPSLatFis, float fdGPSLonFis, float fdGPSLatPos, float fdGPSLonPos, float fdGPSLatEnt, float fdGPSLonEnt,
                                 String fcCliMAper, String fcCliMCier, String fcCliTAper, String fcCliTCier, float fdCliDtoMer
        );

        /**
         * Receives either ERROR EN LA CONEXION followed by pcErrWS, or the fixed not-found text.
         */
        void FinalErrorRecibeCli(String output);
    }
    public WSEnvioCliente.AsyncResponse respuestaWS = null;
    /**
     * Non-empty only after the server reports CLIENTE NO EXISTE; onPostExecute checks it before
     * any success call.
     */
    String cTexto2 = "";

    /**
     * pcFecha must hold at least 10 characters laid out as DD/MM/YYYY; a shorter string throws
     * StringIndexOutOfBoundsException here, before the task is ever executed.
     */
    public WSEnvioCliente(String shURL, android.app.Activity activity, int piEmpresa, int piDelegacion, String pcCodCli, int piDECli, String pcFecha, int piEjer){
        this.pcShURL = shURL;
        this.activity = activity;
        this.piEmpresa = piEmpresa;
        this.piDelegacion = piDelegacion;
        this.pcCodCli = pcCodCli;
        this.piDECli = piDECli;
        this.pcFecha = pcFecha;
        this.piEjer = piEjer;

        // Characters 2 and 5 are dropped and replaced by slashes, so DD-MM-YYYY or DD/MM/YYYY both
        // become YYYY/MM/DD.
        cA = this.pcFecha.substring(6,10); cM = this.pcFecha.substring(3,5); cD = this.pcFecha.substring(0,2);
        this.pcFecha = cA + "/" + cM + "/" + cD;
    };

    @Override
    protected Integer doInBackground(String... params) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSEnvioCliente");
        // Waits one second on the worker thread before building the request; an interrupt only
        // shortens the wait, and the call still goes ahead.
        esperarXsegundos(1);

        // The padded code, built by MdShared.LPAD with the argument 10, is the value sent as
        // pcCliente.
        pcCodCli=MdShared.LPAD(this.pcCodCli, 10);

        request.addProperty("piEmp",piEmpresa);
        request.addProperty("piDel",piDelegacion);
        request.addProperty("pcCliente",pcCodCli);
        request.addProperty("pcDE",piDECli);
        request.addProperty("pcFecha", this.pcFecha);
        request.addProperty("piPedEje", this.piEjer);

        // SOAP 1.1 envelope without .NET-style encoding, carrying request as its body.
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            // Blocking HTTP call; afterwards bodyIn holds either a SoapFault or the parsed
            // response object.
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSEnvioCliente", envelope);
            if (envelope.bodyIn instanceof SoapFault)
            {
                String str = ((SoapFault)envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS = true;
                // Only this fixed text reaches the listener; the server's fault string is not
                // forwarded.
                pcErrWS = "Error rutina pWSEnvioCliente";
            }
            else
            {
                SoapObject res = (SoapObject)envelope.bodyIn;
                // Exact class comparison, so a SoapObject subclass or any other body type is
                // reported as SoapEnvelope Error.
                if (res.getClass() == SoapObject.class) {
                    // Property 2 carries a status text, and only an exact trimmed match with
                    // CLIENTE NO EXISTE skips decoding.
                    if (res.getProperty(2).toString().trim().equals("CLIENTE NO EXISTE")) {
                        cTexto2 = "CLIENTE NO EXISTE";
                    } else {
                        // Property 1 is a table of rows; only row 0 is decoded, and any further
                        // rows are ignored.
                        SoapObject tblfcCli = (SoapObject) res.getProperty(1);
                        SoapObject recfcCli = (SoapObject) tblfcCli.getProperty(0);
                        int PC = recfcCli.getPropertyCount();

                        // Columns are read by fixed index, so the server's column order must stay
                        // as expected: a shift either fills fields with neighbouring values or
                        // makes a parse throw. An empty text column prints as an anyType
                        // placeholder and is stored as an empty string.
                        fcCliCod = recfcCli.getProperty(14).toString(); if (fcCliCod.contains("anyType")) {fcCliCod = ""; }
                        // Numeric columns have no fallback: an empty or non-numeric value throws
                        // NumberFormatException, and the generic catch turns the whole record into
                        // an error result.
                        fiCliDE = Integer.parseInt(recfcCli.getProperty(95).toString());

                        fcCliNomFis = recfcCli.getProperty(37).toString(); if (fcCliNomFis.contains("anyType")) {fcCliNomFis = ""; }
                        fcCliNomCom = recfcCli.getProperty(36).toString(); if (fcCliNomCom.contains("anyType")) {fcCliNomCom = ""; }
                        fcCliPers = recfcCli.getProperty(45).toString(); if (fcCliPers.contains("anyType")) {fcCliPers = ""; }
                        fcCliCif = recfcCli.getProperty(11).toString(); if (fcCliCif.contains("anyType")) {fcCliCif = ""; }
                        fcCliSig = recfcCli.getProperty(53).toString(); if (fcCliSig.contains("anyType")) {fcCliSig = ""; }
                        fcCliNum = recfcCli.getProperty(38).toString(); if (fcCliNum.contains("anyType")) {fcCliNum = ""; }
                        fcCliDom = recfcCli.getProperty(28).toString(); if (fcCliDom.contains("anyType")) {fcCliDom = ""; }
                        fcCliCodPos = recfcCli.getProperty(18).toString(); if (fcCliCodPos.contains("anyType")) {fcCliCodPos = ""; }
                        fcCliPob = recfcCli.getProperty(46).toString(); if (fcCliPob.contains("anyType")) {fcCliPob = ""; }
                        fcCliProv = recfcCli.getProperty(50).toString(); if (fcCliProv.contains("anyType")) {fcCliProv = ""; }
                        fcCliPed = recfcCli.getProperty(42).toString(); if (fcCliPed.contains("anyType")) {fcCliPed = ""; }
                        fiCliTar = Integer.parseInt(recfcCli.getProperty(111).toString());
                        fiCliZon = Integer.parseInt(recfcCli.getProperty(182).toString());
                        fiCliEstab = Integer.parseInt(recfcCli.getProperty(97).toString());
                        fiCliCan = Integer.parseInt(recfcCli.getProperty(78).toString());
                        fiCliFide = Integer.parseInt(recfcCli.getProperty(98).toString());
                        fcCliTplg = recfcCli.getProperty(68).toString(); if (fcCliTplg.contains("anyType")) {fcCliTplg = ""; }
                        fiCliTipo = Integer.parseInt(recfcCli.getProperty(112).toString());
                        fiCliFPag = Integer.parseInt(recfcCli.getProperty(99).toString());
                        // fdCliDto and fdCliDtoDOS both read column 64, so they start equal; the
                        // same pairing holds for fdCliFin and fdCliFinDOS (67) and for fiCliMaxDoc
                        // and fiCliMaxDocDOS (105).
                        fdCliDto = Float.parseFloat(recfcCli.getProperty(64).toString());
                        fdCliDtoDOS = Float.parseFloat(recfcCli.getProperty(64).toString());
                        fcCliTf1 = recfcCli.getProperty(58).toString(); if (fcCliTf1.contains("anyType")) {fcCliTf1 = ""; }
                        fcCliTlf2 = recfcCli.getProperty(59).toString(); if (fcCliTlf2.contains("anyType")) {fcCliTlf2 = ""; }
                        // These are trimmed before the anyType check and are used only inside
                        // fcCliVarSW below.
                        cGesEnvases = recfcCli.getProperty(168).toString().trim(); if (cGesEnvases.contains("anyType")) {cGesEnvases = ""; }
                        cProtDat = recfcCli.getProperty(175).toString().trim(); if (cProtDat.contains("anyType")) {cProtDat = ""; }
                        cProtTer = recfcCli.getProperty(176).toString().trim(); if (cProtTer.contains("anyType")) {cProtTer = ""; }
                        fiCliTipFac = Integer.parseInt(recfcCli.getProperty(113).toString());
                        fiCliDPag1 = Integer.parseInt(recfcCli.getProperty(91).toString());
                        fiCliDPag2 = Integer.parseInt(recfcCli.getProperty(92).toString());
                        fiCliDPag3 = Integer.parseInt(recfcCli.getProperty(93).toString());
                        // One string built from 19 MdShared.fxLOGSTR2 results plus the three raw
                        // text columns, in exactly this order. Whatever reads it depends on each
                        // piece keeping its position, so inserting, dropping or reordering a term
                        // shifts every later piece.
                        fcCliVarSW = MdShared.fxLOGSTR2(recfcCli.getProperty(135).toString().trim()) + MdShared.fxLOGSTR2(recfcCli.getProperty(125).toString().trim())
                                + MdShared.fxLOGSTR2(recfcCli.getProperty(131).toString().trim()) + MdShared.fxLOGSTR2(recfcCli.getProperty(132).toString().trim()) + MdShared.fxLOGSTR2(recfcCli.getProperty(127).toString().trim()) + MdShared.fxLOGSTR2(recfcCli.getProperty(128).toString().trim())
                                + MdShared.fxLOGSTR2(recfcCli.getProperty(129).toString().trim()) + MdShared.fxLOGSTR2(recfcCli.getProperty(130).toString().trim()) + MdShared.fxLOGSTR2(recfcCli.getProperty(120).toString().trim()) + MdShared.fxLOGSTR2(recfcCli.getProperty(121).toString().trim())
                                + MdShared.fxLOGSTR2(recfcCli.getProperty(136).toString().trim()) + MdShared.fxLOGSTR2(recfcCli.getProperty(137).toString().trim()) + MdShared.fxLOGSTR2(recfcCli.getProperty(138).toString().trim()) + MdShared.fxLOGSTR2(recfcCli.getProperty(139).toString().trim())
                                + MdShared.fxLOGSTR2(recfcCli.getProperty(134).toString().trim()) + MdShared.fxLOGSTR2(recfcCli.getProperty(133).toString().trim()) + MdShared.fxLOGSTR2(recfcCli.getProperty(164).toString().trim()) + MdShared.fxLOGSTR2(recfcCli.getProperty(165).toString().trim())
                                + cGesEnvases + cProtDat + cProtTer + MdShared.fxLOGSTR2(recfcCli.getProperty(178).toString().trim());
                        fdCliFin = Float.parseFloat(recfcCli.getProperty(67).toString());
                        fdCliFinDOS = Float.parseFloat(recfcCli.getProperty(67).toString());
                        fiCliRegimen = Integer.parseInt(recfcCli.getProperty(108).toString());
                        fiCliTabNego = Integer.parseInt(recfcCli.getProperty(110).toString());
                        fiCliAgencia = Integer.parseInt(recfcCli.getProperty(76).toString());
                        // Passed through fxLOGSTR2 without trimming, unlike the columns inside
                        // fcCliVarSW.
                        fcCliRieCero = MdShared.fxLOGSTR2(recfcCli.getProperty(124).toString());
                        fdCliRiesgo = Float.parseFloat(recfcCli.getProperty(183).toString());
                        fdCliRiesAcum = Float.parseFloat(recfcCli.getProperty(184).toString());
                        fiCliMaxDias = Integer.parseInt(recfcCli.getProperty(104).toString());
                        fiCliMaxDoc = Integer.parseInt(recfcCli.getProperty(105).toString());
                        fiCliMaxDocDOS = Integer.parseInt(recfcCli.getProperty(105).toString());
                        fdCliMaxImp = Float.parseFloat(recfcCli.getProperty(70).toString());
                        fiRieDocAcum = Integer.parseInt(recfcCli.getProperty(185).toString());
                        fcRieAutCla = recfcCli.getProperty(186).toString(); if (fcRieAutCla.contains("anyType")) {fcRieAutCla = ""; }
                        fcRieDeFec = recfcCli.getProperty(187).toString(); if (fcRieDeFec.contains("anyType")) {fcRieDeFec = ""; }
                        fcRieHaFec = recfcCli.getProperty(188).toString(); if (fcRieHaFec.contains("anyType")) {fcRieHaFec = ""; }
                        fcCliSitu = recfcCli.getProperty(109).toString(); if (fcCliSitu.contains("anyType")) {fcCliSitu = ""; }
                        fiCliTabSuge = Integer.parseInt(recfcCli.getProperty(146).toString());
                        fcCliPromInt = recfcCli.getProperty(147).toString(); if (fcCliPromInt.contains("anyType")) {fcCliPromInt = ""; }
                        fdRieSal = Float.parseFloat(recfcCli.getProperty(189).toString());
                        fdRieAlb = Float.parseFloat(recfcCli.getProperty(190).toString());
                        fdRieRec = Float.parseFloat(recfcCli.getProperty(191).toString());
                        fdRiePed = Float.parseFloat(recfcCli.getProperty(192).toString());
                        fdRieD = Float.parseFloat(recfcCli.getProperty(193).toString());
                        fdRieDAlb = Float.parseFloat(recfcCli.getProperty(194).toString());
                        fdRieDPed = Float.parseFloat(recfcCli.getProperty(195).toString());
                        fdRiePCD = Float.parseFloat(recfcCli.getProperty(196).toString());
                        fdGPSLatFis = Float.parseFloat(recfcCli.getProperty(157).toString());
                        fdGPSLonFis = Float.parseFloat(recfcCli.getProperty(158).toString());
                        fdGPSLatPos = Float.parseFloat(recfcCli.getProperty(159).toString());
                        fdGPSLonPos = Float.parseFloat(recfcCli.getProperty(160).toString());
                        fdGPSLatEnt = Float.parseFloat(recfcCli.getProperty(161).toString());
                        fdGPSLonEnt = Float.parseFloat(recfcCli.getProperty(162).toString());
                        // Time-of-day text columns: the M pair comes from 35 and 34, and the T
                        // pair from 57 and 56.
                        fcCliMAper = recfcCli.getProperty(35).toString(); if (fcCliMAper.contains("anyType")) {fcCliMAper = ""; }
                        fcCliMCier = recfcCli.getProperty(34).toString(); if (fcCliMCier.contains("anyType")) {fcCliMCier = ""; }
                        fcCliTAper = recfcCli.getProperty(57).toString(); if (fcCliTAper.contains("anyType")) {fcCliTAper = ""; }
                        fcCliTCier = recfcCli.getProperty(56).toString(); if (fcCliTCier.contains("anyType")) {fcCliTCier = ""; }
                        fdCliDtoMer = Float.parseFloat(recfcCli.getProperty(177).toString());
                    }
                }else{
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }
        }
        catch (SoapFault fault) {
            plErrWS = true;
            // Faults thrown by the transport call land here, and their message becomes the error
            // text.
            pcErrWS = fault.getMessage().toString();
            fault.printStackTrace();
        }
        catch (Exception exception) {
            plErrWS = true;
            // Falls back to toString when the exception has no message, so pcErrWS is not null on
            // this path.
            pcErrWS = exception.getMessage() != null ? exception.getMessage() : exception.toString();
            exception.printStackTrace();
        }
        // Runs after both the success and the failure paths, releasing the transport before the
        // task ends.
        androidHttpTransport.reset();
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if (plErrWS) {
            plErrWS = false;
            try {
                if (respuestaWS != null) {
                    // pcErrWS is either the fixed fault text, SoapEnvelope Error, or an exception
                    // message, always prefixed here with ERROR EN LA CONEXION.
                    respuestaWS.FinalErrorRecibeCli("ERROR EN LA CONEXION " + pcErrWS) ;
                }
            } catch (Exception e) {
                // Exceptions thrown by the listener are printed and swallowed rather than
                // propagating out of onPostExecute.
                e.printStackTrace();
            }
        } else {
            try {
                // Not-found takes precedence over the success call, so the listener never receives
                // the empty default fields.
                if (!(cTexto2.trim().equals(""))) {
                    if (respuestaWS != null) {
                        respuestaWS.FinalErrorRecibeCli("CLIENTE NO EXISTE EN TERAGEST");
                    }
                }
                else {
                    if (respuestaWS != null) {
                        // Arguments follow the interface order exactly; any exception thrown by
                        // the listener here is silently dropped.
                        respuestaWS.FinalCorrectoRecibeCli(fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliPers, fcCliCif, fcCliSig, fcCliNum, fcCliDom, fcCliCodPos,
                                fcCliPob, fcCliProv, fcCliPed, fiCliTar, fiCliZon, fiCliEstab,  fiCliCan,  fiCliFide, fcCliTplg,  fiCliTipo,  fiCliFPag,  fdCliDto,
                                fdCliDtoDOS,  fcCliTf1, fcCliTlf2 , fiCliTipFac,  fiCliDPag1,  fiCliDPag2,  fiCliDPag3,  fcCliVarSW, fdCliFin,  fdCliFinDOS, fiCliRegimen,
                                fiCliTabNego, fiCliAgencia, fcCliRieCero, fdCliRiesgo,  fdCliRiesAcum, fiCliMaxDias, fiCliMaxDoc, fiCliMaxDocDOS, fdCliMaxImp, fiRieDocAcum,
                                fcRieAutCla, fcRieDeFec, fcRieHaFec, fcCliSitu, fiCliTabSuge, fcCliPromInt, fdRieSal, fdRieAlb, fdRieRec, fdRiePed, fdRieD, fdRieDAlb, fdRieDPed,
                                fdRiePCD, fdGPSLatFis, fdGPSLonFis, fdGPSLatPos, fdGPSLonPos, fdGPSLatEnt, fdGPSLonEnt, fcCliMAper, fcCliMCier, fcCliTAper, fcCliTCier, fdCliDtoMer) ;
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Blocks the calling thread for the given number of seconds; on interrupt it returns early and
     * restores the interrupt flag so later code can still see it.
     */
    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

}
