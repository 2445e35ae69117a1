package quaritix.app;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.EditText;
import androidx.fragment.app.Fragment;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import quaritix.WeService.WSEnvioCliente;
import quaritix.bbdd.GestorCliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DialogoInci;

public class FrmVentas extends Fragment
        implements DialogoInci.onSubmitListener, WSEnvioCliente.AsyncResponse{

    private String pcShURL,pcShEmpresa,pcShDelegacion;
    private EditText etFecha;
    private GestorCliente gestorCLI;
    private General oGeneral;

    private ProgressDialog progress;

    /**
     * These request, envelope and transport fields belong to the fragment and are shared by both
     * tasks. Each doInBackground replaces them, so afterwards they hold the objects of whichever
     * call ran last.
     */
    SoapObject request = null;
    SoapObject request3 = null;
    SoapObject request2 = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;


    //Control de errores
    boolean plErrWS; private String pcErrWS;
    String pcWSCodCli; int piWSDE;


    /**
     * This task sends the ten generated rows to pWSTabla. Its result is only checked for envelope
     * type; nothing is stored and nothing is shown to the user.
     */
    private class pWSTabla extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            request = new SoapObject(MdShared.NAMESPACE, "pWSTabla");
            request2 = new SoapObject(MdShared.NAMESPACE, "pWSTabla_tmpLinPedParam");
            // Ten rows are built, with the loop counter 0–9 used as both tmpiAlbEje and
            // tmpialbCen. Every row is added under the same name, tmpLinPedRow, so they are
            // serialized as repeated elements inside tmpLinPed.
            for(int n_albaran=0;n_albaran<10;n_albaran++) {
                request3 = new SoapObject(MdShared.NAMESPACE, "pWSTabla_tmpLinPedRow");
                request3.addProperty("tmpcAlbSer", "FV");
                request3.addProperty("tmpiAlbEje", n_albaran);
                request3.addProperty("tmpialbCen", n_albaran);
                request2.addProperty("tmpLinPedRow",request3);
            }

            request.addProperty("tmpLinPed",request2);
            int numberofParameters;
            numberofParameters = request.getPropertyCount();

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);
            androidHttpTransport = new HttpTransportSE(pcShURL);
            // The XML declaration is set explicitly so that the request is sent with a utf-8
            // encoding header.
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

            androidHttpTransport.debug = false;
            try {
                androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSTabla", envelope);
                if (envelope.bodyIn instanceof SoapFault) {
                    String str = ((SoapFault) envelope.bodyIn).faultstring;
                    envelope.setAddAdornments(false);
                } else {
                    // This compares the exact class, so a response body whose class is a subclass
                    // of SoapObject is also reported as "SoapEnvelope Error".
                    if (((SoapObject) envelope.bodyIn).getClass() != SoapObject.class) {
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault fault) {
                plErrWS = true;
                pcErrWS = fault.getMessage().toString();
                fault.printStackTrace();
            } catch (Exception e) {
                pcErrWS = e.getMessage().toString();
                e.printStackTrace();
            }
            androidHttpTransport.reset();
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(Integer bytes) {
            // plErrWS is a fragment-wide flag that pWSTodoslosclientes also reads. Clearing it
            // here stops an error from this call from showing up as a client-download error.
            if (plErrWS) {plErrWS=false;}
        }
    }

    /**
     * This task downloads clients for the selected company, delegation, client code and date, and
     * writes each row through gestorCLI.CrearCliente. It then reports the outcome in a dialog.
     */
    private class pWSTodoslosclientes extends AsyncTask<String, Integer, Integer> {

        String fcCliCod,fcCliNomFis,fcCliNomCom,fcCliPers,fcCliCif,fcCliSig,
                fcCliNum,fcCliDom,fcCliCodPos,fcCliPob,fcCliProv,fcCliPed,fcCliTplg,
                cGesEnvases,cProtDat,cProtTer,fcCliVarSW,fcCliRieCero,fcRieAutCla,fcRieDeFec,fcRieHaFec,
                fcCliSitu,fcCliPromInt,fcCliMAper,fcCliMCier,fcCliTAper,fcCliTCier,
                pcFecha,cTexto2,cA,cM,cD,
                fcCliTf1,fcCliTlf2;
        int fiCliDE,fiCliTar,fiCliZon,fiCliEstab,fiCliCan,fiCliFide,fiCliTipo,
                fiCliFPag,fiCliTipFac,fiCliDPag1,fiCliDPag2,fiCliDPag3,
                fiCliRegimen,fiCliTabNego,fiCliAgencia,
                fiCliMaxDias,fiCliMaxDoc,fiCliMaxDocDOS,fiRieDocAcum,fiCliTabSuge;
        float fdCliDto,fdCliDtoDOS,fdCliRiesgo,fdCliRiesAcum,fdCliMaxImp,
                fdRieSal,fdRieAlb,fdRieRec,fdRiePed,fdRieD,fdRieDAlb,fdRieDPed,fdRiePCD,
                fdGPSLatEnt,fdGPSLatFis,fdGPSLatPos,
                fdGPSLonEnt,fdGPSLonFis,fdGPSLonPos,fdCliFin,fdCliFinDOS,fdCliDtoMer;

        @Override
        protected void onPreExecute() {
            // progress must already exist before execute() is called. It is not cancelable, so the
            // screen stays blocked until onPostExecute dismisses it.
            progress.setTitle("Conectando Web Service");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
            // The date is read in onPreExecute because it runs on the UI thread. doInBackground
            // must not touch views.
            pcFecha = etFecha.getText().toString().trim();

            // etFecha is expected as dd/MM/yyyy and is rewritten as yyyy/MM/dd for the service.
            // Text shorter than 10 characters throws StringIndexOutOfBoundsException here on the
            // UI thread, before doInBackground runs.
            cA = pcFecha.substring(6, 10);
            cM = pcFecha.substring(3, 5);
            cD = pcFecha.substring(0, 2);
            pcFecha = cA + "/" + cM + "/" + cD;
            // cTexto2 starts as "" because onPostExecute calls trim() on it. If it were left null,
            // that call would throw, and the empty catch would then show no dialog.
            cTexto2="";

        }

        @Override
        protected Integer doInBackground(String... params) {
            request = new SoapObject(MdShared.NAMESPACE, "pWSTodoslosClientes");
            esperarXsegundos(1);
            // pcShEmpresa is sent as text, while the delegation is sent as an int.
            request.addProperty("piEmp",pcShEmpresa);
            // pcShDelegacion must hold a decimal integer. This parse runs before the try block, so
            // a bad value is not caught or turned into pcErrWS.
            request.addProperty("piDel", Integer.parseInt(pcShDelegacion));

            request.addProperty("pcCliente",pcWSCodCli);
            request.addProperty("pcDE",piWSDE);
            request.addProperty("pcFecha",pcFecha);
            // oGeneral must already be set when the task starts, because it is read on the
            // background thread.
            request.addProperty("piPedEje",oGeneral.getEje());



            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);
            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            androidHttpTransport.debug = false;
            try {
                androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSTodoslosClientes", envelope);

                if (envelope.bodyIn instanceof SoapFault) {
                    String str = ((SoapFault) envelope.bodyIn).faultstring;
                    envelope.setAddAdornments(false);
                } else {
                    SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                    // This is the same exact-class test. Only a plain SoapObject body is read as
                    // client data; anything else sets plErrWS.
                    if (resultsRequestSOAP.getClass()==SoapObject.class) {
                        // Property 2 of the response carries the status text and property 1 the
                        // row list. Any text other than "CLIENTE NO EXISTE" counts as success, and
                        // cTexto2 is then emptied so that onPostExecute shows "LISTO".
                        cTexto2=resultsRequestSOAP.getProperty(2).toString().trim();
                        if (cTexto2.trim().equals("CLIENTE NO EXISTE")) {
                            cTexto2="CLIENTE NO EXISTE";
                        }
                        else {
                            cTexto2 = "";
                            SoapObject pii2 = (SoapObject) resultsRequestSOAP.getProperty(1);
                            int count = pii2.getPropertyCount();

                            // Empty SOAP values arrive as "anyType{}" and are stored as ""
                            for (int n_resultado = 0; n_resultado < count - 1; n_resultado++) {
                                // Each row is read by fixed property position, so the server's
                                // column order defines the whole mapping. Adding or removing a
                                // column on the service side shifts every index below.
                                SoapObject pii3 = (SoapObject) pii2.getProperty(n_resultado);
                                fcCliCod = pii3.getProperty(14).toString();
                                if (fcCliCod.contains("anyType")) {fcCliCod = "";}
                                // Numeric columns are parsed without the anyType check used for
                                // text. An empty value throws NumberFormatException, which the
                                // outer catch turns into pcErrWS and which stops the loop. Rows
                                // processed before that one have already been passed to
                                // CrearCliente.
                                fiCliDE = Integer.parseInt(pii3.getProperty(95).toString());
                                fcCliNomFis = pii3.getProperty(37).toString();
                                if (fcCliNomFis.contains("anyType")) {fcCliNomFis = "";}
                                fcCliNomCom = pii3.getProperty(36).toString();
                                if (fcCliNomCom.contains("anyType")) {fcCliNomCom = "";}
                                fcCliPers = pii3.getProperty(45).toString();
                                if (fcCliPers.contains("anyType")) {fcCliPers = "";}
                                fcCliCif = pii3.getProperty(11).toString();
                                if (fcCliCif.contains("anyType")) {fcCliCif = "";}
                                fcCliSig = pii3.getProperty(53).toString();
                                if (fcCliSig.contains("anyType")) {fcCliSig = "";}
                                fcCliNum = pii3.getProperty(38).toString();
                                if (fcCliNum.contains("anyType")) {fcCliNum = "";}
                                fcCliDom = pii3.getProperty(28).toString();
                                if (fcCliDom.contains("anyType")) {fcCliDom = "";}
                                fcCliCodPos = pii3.getProperty(18).toString();
                                if (fcCliCodPos.contains("anyType")) {fcCliCodPos = "";}
                                fcCliPob = pii3.getProperty(46).toString();
                                if (fcCliPob.contains("anyType")) {fcCliPob = "";}
                                fcCliProv = pii3.getProperty(50).toString();
                                if (fcCliProv.contains("anyType")) {fcCliProv = "";}
                                fcCliPed = pii3.getProperty(42).toString();
                                if (fcCliPed.contains("anyType")) {fcCliPed = "";}
                                fiCliTar =Integer.parseInt(pii3.getProperty(111).toString());
                                fiCliZon =Integer.parseInt(pii3.getProperty(182).toString());
                                fiCliEstab =Integer.parseInt(pii3.getProperty(97).toString());
                                fiCliCan =Integer.parseInt(pii3.getProperty(78).toString());
                                fiCliFide =Integer.parseInt(pii3.getProperty(98).toString());
                                fcCliTplg = pii3.getProperty(68).toString();
                                if (fcCliTplg.contains("anyType")) {fcCliTplg = "";}
                                fiCliTipo =Integer.parseInt(pii3.getProperty(112).toString());
                                fiCliFPag =Integer.parseInt(pii3.getProperty(99).toString());

                                fdCliDto =Float.parseFloat(pii3.getProperty(64).toString());
                                fdCliDtoDOS =Float.parseFloat(pii3.getProperty(64).toString());

                                fcCliTf1 = pii3.getProperty(58).toString();
                                if (fcCliTf1.contains("anyType")) {fcCliTf1 = "";}
                                fcCliTlf2 = pii3.getProperty(59).toString();
                                if (fcCliTlf2.contains("anyType")) {fcCliTlf2 = "";}
                                // These three are trimmed before the anyType check and are used
                                // twice: inside fcCliVarSW and as their own values.
                                cGesEnvases = pii3.getProperty(168).toString().trim();
                                if (cGesEnvases.contains("anyType")) {cGesEnvases = "";}
                                cProtDat = pii3.getProperty(175).toString().trim();
                                if (cProtDat.contains("anyType")) {cProtDat = "";}
                                cProtTer = pii3.getProperty(176).toString().trim();
                                if (cProtTer.contains("anyType")) {cProtTer = "";}
                                fiCliTipFac =Integer.parseInt(pii3.getProperty(113).toString());
                                fiCliDPag1 =Integer.parseInt(pii3.getProperty(91).toString());
                                fiCliDPag2 =Integer.parseInt(pii3.getProperty(92).toString());
                                fiCliDPag3 =Integer.parseInt(pii3.getProperty(93).toString());

                                // fcCliVarSW is built from many columns, and each piece's place in
                                // the string depends on its place in this chain. Reordering,
                                // inserting or removing a piece shifts every later position. The
                                // three values cGesEnvases, cProtDat and cProtTer go in as trimmed
                                // raw text, not through fxLOGSTR2.
                                fcCliVarSW = MdShared.fxLOGSTR2(pii3.getProperty(135).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(125).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(131).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(132).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(127).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(138).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(129).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(130).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(120).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(121).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(136).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(137).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(138).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(139).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(134).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(133).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(164).toString().trim()) +
                                        MdShared.fxLOGSTR2(pii3.getProperty(165).toString().trim()) +
                                        cGesEnvases + cProtDat + cProtTer +
                                        MdShared.fxLOGSTR2(pii3.getProperty(178).toString().trim());


                                fdCliFin =Float.parseFloat(pii3.getProperty(67).toString());
                                fdCliFinDOS =Float.parseFloat(pii3.getProperty(68).toString());
                                fiCliRegimen =Integer.parseInt(pii3.getProperty(108).toString());
                                fiCliTabNego =Integer.parseInt(pii3.getProperty(110).toString());
                                fiCliAgencia =Integer.parseInt(pii3.getProperty(76).toString());
                                fcCliRieCero =MdShared.fxLOGSTR2(pii3.getProperty(124).toString());
                                fdCliRiesgo =Float.parseFloat(pii3.getProperty(183).toString());
                                fdCliRiesAcum =Float.parseFloat(pii3.getProperty(184).toString());
                                fiCliMaxDias =Integer.parseInt(pii3.getProperty(104).toString());
                                fiCliMaxDoc =Integer.parseInt(pii3.getProperty(105).toString());

                                fiCliMaxDocDOS =Integer.parseInt(pii3.getProperty(105).toString());
                                fdCliMaxImp =Float.parseFloat(pii3.getProperty(70).toString());
                                fiRieDocAcum =Integer.parseInt(pii3.getProperty(185).toString());
                                fcRieAutCla = pii3.getProperty(186).toString();
                                if (fcRieAutCla.contains("anyType")) {fcRieAutCla = "";}
                                fcRieDeFec = pii3.getProperty(187).toString();
                                if (fcRieDeFec.contains("anyType")) {fcRieDeFec = "";}
                                fcRieHaFec = pii3.getProperty(188).toString();
                                if (fcRieHaFec.contains("anyType")) {fcRieHaFec = "";}

                                fcCliSitu = pii3.getProperty(109).toString();
                                if (fcCliSitu.contains("anyType")) {fcCliSitu = "";}
                                fiCliTabSuge =Integer.parseInt(pii3.getProperty(146).toString());
                                fcCliPromInt = pii3.getProperty(147).toString();
                                if (fcCliPromInt.contains("anyType")) {fcCliPromInt = "";}

                                fdRieSal = Float.parseFloat(pii3.getProperty(189).toString());
                                fdRieAlb = Float.parseFloat(pii3.getProperty(190).toString());
                                fdRieRec = Float.parseFloat(pii3.getProperty(191).toString());
                                fdRiePed = Float.parseFloat(pii3.getProperty(192).toString());
                                fdRieD  = Float.parseFloat(pii3.getProperty(193).toString());
                                fdRieDAlb  = Float.parseFloat(pii3.getProperty(194).toString());
                                fdRieDPed = Float.parseFloat(pii3.getProperty(195).toString());
                                fdRiePCD = Float.parseFloat(pii3.getProperty(196).toString());

                                fdGPSLatFis = Float.parseFloat(pii3.getProperty(157).toString());
                                fdGPSLonFis = Float.parseFloat(pii3.getProperty(158).toString());
                                fdGPSLatPos = Float.parseFloat(pii3.getProperty(159).toString());
                                fdGPSLonPos = Float.parseFloat(pii3.getProperty(160).toString());
                                fdGPSLatEnt = Float.parseFloat(pii3.getProperty(161).toString());
                                fdGPSLonEnt = Float.parseFloat(pii3.getProperty(162).toString());

                                fcCliMAper = pii3.getProperty(35).toString();
                                if (fcCliMAper.contains("anyType")) {fcCliMAper = "";}
                                fcCliMCier = pii3.getProperty(34).toString();
                                if (fcCliMCier.contains("anyType")) {fcCliMCier = "";}
                                fcCliTAper = pii3.getProperty(57).toString();
                                if (fcCliTAper.contains("anyType")) {fcCliTAper = "";}
                                fcCliTCier = pii3.getProperty(56).toString();
                                if (fcCliTCier.contains("anyType")) {fcCliTCier = "";}

                                fdCliDtoMer =Float.parseFloat(pii3.getProperty(177).toString());
                                // Argument order must match CrearCliente's parameter list exactly.
                                // Several neighbouring parameters share a type, so a swap would
                                // still compile.
                                gestorCLI.CrearCliente(fcCliCod,fiCliDE,fcCliNomFis,fcCliNomCom,fcCliPers,fcCliCif,fcCliSig,fcCliNum,
                                        fcCliDom,fcCliCodPos,fcCliPob,fcCliProv,fcCliPed,fiCliTar,fiCliZon,fiCliEstab,fiCliCan,fiCliFide,
                                        fcCliTplg,fiCliTipo ,fiCliFPag, fdCliDto,fdCliDtoDOS,fcCliTf1, fcCliTlf2,
                                        fiCliTipFac,fiCliDPag1,fiCliDPag2,fiCliDPag3,fcCliVarSW,fdCliFin,fdCliFinDOS,
                                        fiCliRegimen,fiCliTabNego,fiCliAgencia,fcCliRieCero,fdCliRiesgo,fdCliRiesAcum,
                                        fiCliMaxDias,fiCliMaxDoc,fiCliMaxDocDOS,fdCliMaxImp,fiRieDocAcum,
                                        fcRieAutCla,fcRieDeFec,fcRieHaFec,fcCliSitu,fiCliTabSuge,fcCliPromInt,
                                        fdRieSal,fdRieAlb,fdRieRec,fdRiePed,fdRieD,fdRieDAlb,fdRieDPed,fdRiePCD,
                                        fdGPSLatFis,fdGPSLonFis,fdGPSLatPos,fdGPSLonPos,fdGPSLatEnt,fdGPSLonEnt,fcCliMAper,fcCliMCier,fcCliTAper,
                                        fcCliTCier,fdCliDtoMer);


                            }

                        }
                    }
                    else {
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault fault) {
                plErrWS=true; pcErrWS=fault.getMessage().toString();
                fault.printStackTrace();
            }
            catch (Exception e) {
                plErrWS=true; pcErrWS=e.getMessage().toString();
                e.printStackTrace();
            }
            androidHttpTransport.reset();
            return null;

        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(Integer bytes) {
            // The progress dialog is closed before any dialog is shown, on both the error path and
            // the success path.
            progress.dismiss();
            // The flag is cleared before the message is shown so that the next run starts without
            // a stale error.
            if (plErrWS) { plErrWS=false;
                Aviso("","(Error Web-Service)"+pcErrWS); progress.dismiss();
            }
            else {
                try {
                    // cTexto2 is non-empty only when the service answered "CLIENTE NO EXISTE",
                    // because every other successful answer emptied it in doInBackground.
                    if (!cTexto2.trim().equals("")) {
                        DialogoAviso("Cliente", "CLIENTE NO EXISTE EN TERAGEST", "", false);

                    } else {
                            DialogoAviso("Cliente", "LISTO", "", false);

                    }

                }
                catch (Exception ex) {
                }

            }

        }
    }




}
