package quaritix.uti;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import quaritix.bbdd.GestorAuditoria;
import quaritix.bbdd.GestorAuditoriaGPS;
import quaritix.beans.Articulo;
import quaritix.beans.Cliente;
import quaritix.beans.Combo;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;

/**
 * Dialog that turns the article line fields into a PedidosLin and hands it to mListener, either as
 * a new line or as a change to an existing one.
 */
public class ArtiDialogFragment extends DialogFragment implements
		DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {


	/**
	 * Callers receive "Grabar" with the discount and price exception flags for a new line, or
	 * "ReGrabar" with both flags false for a modified line.
	 */
	public interface onSubmitListener {
		void setOnSubmitListener(String pcAccion, PedidosLin oPedidos, boolean plExce, boolean plExceP);
	}
	public onSubmitListener mListener;
	private EditText etCan, etPrec, etDto, etNeto, etTara, etCanTot, etUnd, etAlm, etBas, etLog, etCom;
	private Button btnDto, btnPrecio;
	private CheckBox chkCoe, chkOfe, chkPre;
	Spinner spmotivo, spInci;
	public Articulo oArticulo;
	public PedidosCab oPedidosCab;
	private Combo oCombo;
	public PedidosLin oPedidosLin;
	public Cliente oCliente;
	public String pcShPedido, pcShSerie, pcShEmisor, pcShLicencia, pcUsuNomArt, pcTipoTRZ, pcTipoPV, pcTipoTR, pcPV, pcTR, pcDocDoc;
	public String pcGenEnvases, pcTipoDocu, pcYaDesc1;
	public GestorAuditoria gestorAUDI; public GestorAuditoriaGPS gestorAUDIGPS; public ServicioGPS ServGPS;
	public float pdCanAntes, pdPreAntes, pdDtoAntes; public boolean plYaGrabada, plSWFR, plFicha, plSRCDLin;
	public int piShCentro;
	public float pdShNumero;
	private boolean plPeso, plModDes;
	private float pdTamC, pdTamU;
	private float pdCoePreRES, pdCoeDesRES, pdCoePreAJU, pdOfPreRES, pdOfDesRES;
	private float pdOfVal, pdOfPor, pdPrePor, pdPreVal;
	private int piCEApl, piOfApl, piOfTip, piPreTip, piPreKTip;
	public int piLinea, piDeciCan, piDeciPre, piDeciDto, piShEjercicio;
	private float pdCEVal;
	private float pdPreEPorc = 0.000f; private String pcPreERefe = ""; private boolean plExcePre = false , plExceDto = false;
	private String pcPreCla = "", pcPreMensa = "", pcPreApliFra = "", pcCECla = "", pcCoeTipRES = "", pcCoeMensa = "";
	private String pcOfCla = "", pcOfTipRES = "", pcOfeMensa = "", pcPreKey = "";
	private int piCETip;
	public String pcTienePrese;
	public boolean plYabtnTrz = false; public int piProm = 0; public boolean plshServicioGPS = false;
	public boolean plSiReserva = false;
	/**
	 * Reads every field, fills oPedidosLin and passes it to mListener. Any exception clears
	 * plYabtnTrz and shows its message, and then nothing reaches the listener.
	 */
	private void ValidalineaI() {
		String pcEsEnv, pcTDto, pcTrz, pcFia, pcCoE, pcPrE, pcOfe, pcRecu, pcInci, pcCoeLab, pcOfeLab,pcDesc;
		float pdCan, pdPrecio, pdDto, pv, pdCanCsm, pdTara;
		int piTR, piMed, piUnd;
		float pdCanEAlm, pdCanEBas, pdCanELog, pdCanECom, pdCanECSm, pdCanEPes;
		float pdCanAlm = 0, pdCanBas = 0, pdCanLog = 0, pdCanCom = 0;
		try {
			/* Recojo datos */
			pcEsEnv = "0"; pdTara = 0; pdCanCsm = 0; piUnd = 0; 
			// In weight mode etUnd holds whole units (0 decimals, parsed as int). Otherwise it
			// holds the consumption quantity with piDeciCan decimals. A hidden or non-numeric
			// field leaves 0.
			if (plPeso) {
				// Tratameinto Unidades
				if (etUnd.getVisibility() == View.VISIBLE
						&& MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
					piUnd = Integer.parseInt(etUnd.getText().toString().trim());
				}
			} else {
				if (etUnd.getVisibility() == View.VISIBLE
						&& MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan))
					pdCanCsm = StringTofloat(etUnd.getText().toString().trim());
			}
			// Article type "4" marks the line as a container line.
			if (oArticulo.getTipArt().trim().equals("4")) {
				pcEsEnv = "1";
			}
			/* Tratamiento Almacen */
			if (etAlm.getVisibility() == View.VISIBLE
					&& MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
				// Packaging quantities count only when the field is visible and numeric with 0
				// decimals, and stay 0 otherwise.
				pdCanAlm = StringTofloat(etAlm.getText().toString().trim());
			}
			/* Tratamiento Bases */
			if (etBas.getVisibility() == View.VISIBLE
					&& MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
				pdCanBas = StringTofloat(etBas.getText().toString().trim());
			}
			/* Tratamiento Logisticas */
			if (etLog.getVisibility() == View.VISIBLE
					&& MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
				pdCanLog = StringTofloat(etLog.getText().toString().trim());
			}
			/* Trataminento Comerciales */
			if (etCom.getVisibility() == View.VISIBLE
					&& MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
				pdCanCom = StringTofloat(etCom.getText().toString().trim());
			}
			/* Tratamiento Final */
			if (plPeso) {
				if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))
					pdCan = StringTofloat(etCan.getText().toString().trim());
				else
					pdCan = 0;
				// Outside "Pedido" documents, weight mode replaces the etCan quantity. With tare
				// hidden it takes the total field, otherwise the net field plus the tare. If the
				// replacement field is not numeric, pdCan keeps the etCan value.
				if (!pcDocDoc.trim().equals("Pedido")) {
					if (etTara.getVisibility() == View.GONE) {
						if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan))
							pdCan = StringTofloat(etCanTot.getText().toString().trim());
						pdTara = 0;
					} else {
						if (MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan))
							pdCan = StringTofloat(etNeto.getText().toString().trim());
						if (MdShared.isNumerico(etTara.getText().toString().trim(), piDeciCan))
							pdTara = StringTofloat(etTara.getText().toString().trim());
						else
							pdTara = 0;
					}
				} else	pdTara = 0;

			} else {
				if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))
					pdCan = StringTofloat(etCan.getText().toString().trim());
				else
					pdCan = 0;
				pdTara = 0;
			}
			// A price that is not numeric with piDeciPre decimals is stored as 0.
			if (MdShared.isNumerico(etPrec.getText().toString().trim(),piDeciPre)) pdPrecio = StringTofloat(etPrec.getText().toString().trim()); else pdPrecio = 0;
			// The button label picks the discount type: "Dto(%)" or "Prom.%" give a percentage
			// checked with piDeciDto decimals. Any other label gives an amount ("I") checked with
			// the price decimals.
			if (btnDto.getText().equals("Dto(%)") || btnDto.getText().equals("Prom.%")) {
				pcTDto = "%"; if (MdShared.isNumerico( etDto.getText().toString().trim(),piDeciDto)) pdDto = StringTofloat(etDto.getText().toString().trim()); else pdDto = 0;
			} else	{
				pcTDto = "I";
				if (MdShared.isNumerico( etDto.getText().toString().trim(),piDeciPre)) pdDto = StringTofloat(etDto.getText().toString().trim()); else pdDto = 0;
			}
			// PV and TR are zeroed when either their type setting or their own setting is "0".
			if (pcTipoPV.trim().equals("0") || pcPV.trim().equals("0"))	pv = 0; else pv = oArticulo.getPV();
			if (pcTipoTR.trim().equals("0") || pcTR.trim().equals("0")) piTR = 0; else piTR = oArticulo.getTR();
			/* Tratamiento Envases */
			if (!pcDocDoc.trim().equals("Pedido") && !pcGenEnvases.trim().equals("0") && !oArticulo.getEAlm().trim().equals("")) {
				oArticulo.getEAlm().trim().equals("-1");
			}
			pdCanEAlm = oArticulo.getCanEAlm(); pdCanEBas = oArticulo.getCanEBas(); pdCanELog = oArticulo.getCanELog(); pdCanECom = oArticulo.getCanECom();
			pdCanECSm = oArticulo.getCanECSm(); pdCanEPes = oArticulo.getCanEPes();
			/* Multiplicadores */
			if (pdCanEAlm <= 0) pdCanEAlm = 1;
			if (pdCanEBas <= 0) pdCanEBas = 1; if (pdCanELog <= 0) pdCanELog = 1;
			if (pdCanECom <= 0) pdCanECom = 1; if (pdCanECSm <= 0) pdCanECSm = 1;
			if (pdCanEPes <= 0) pdCanEPes = 1;

			/* Tratamiento Fianza */
			if (btnPrecio.getText().equals("Fianza")) pcFia = "1"; else pcFia = "0";
			/* Tratamiento Condiciones excepcionales */
			if (chkCoe.isChecked() && chkCoe.getVisibility() != View.GONE) {
				pcCoE = "1";
				if (pcCoeMensa.length() < 35) pcCoeMensa = MdShared.RPAD(pcCoeMensa.trim(), 35);
				pcCoeLab = pcCoeMensa.substring(0, 35);
			} else {
				pcCoE = "0"; pcCoeLab = ""; AceraCE();
			}
			/* Tratamiento Ofertas */
			if (chkOfe.isChecked() && chkOfe.getVisibility() != View.GONE) {
				pcOfe = "1";
				if (pcOfeMensa.length() < 35) pcOfeMensa = MdShared.RPAD(pcOfeMensa.trim(), 35);
				pcOfeLab = pcOfeMensa.substring(0, 35);
			} else {
				pcOfe = "0"; pcOfeLab = ""; AceraOfertas();
			}
			/* Tratamiento PrE */
			if (!chkPre.isChecked()) {
				pcPrE = "0";
				if (pcShLicencia.trim().equals("MOR")) {
					AceraPrE();
				} else if (chkPre.getVisibility() == View.GONE) AceraPrE();
			} else {
				pcPrE = "1";
				if (pcPreMensa.length() < 35) pcPreMensa = MdShared.RPAD(pcPreMensa.trim(), 35);
			}
			/* Recuperable */
			if (spmotivo.getVisibility() == View.VISIBLE && ((pcTipoDocu.trim().equals("D") && pdCan >= 0) || (pcTipoDocu.trim().equals("V") && pdCan < 0))) {
				String pcMotivo = spmotivo.getSelectedItem().toString();
				if (pcMotivo.trim().equals("Recuperable")) pcRecu = "R"; else pcRecu = "R";
				// Motive codes: "C" Caducado, "D" Deteriorado, "O" Otros Motivos, "S" Seleccionar.
				if (pcMotivo.trim().equals("Caducado")) pcRecu = "C";
				if (pcMotivo.trim().equals("Deteriorado")) pcRecu = "D";
				if (pcMotivo.trim().equals("Otros Motivos")) pcRecu = "O"; 
				if (pcMotivo.trim().equals("Seleccionar")) pcRecu = "S";
			} else pcRecu = "R";
			/* Incidencia */
			if (!pcRecu.trim().equals("S") ) {
				// Assumes every spInci item is a Combo; any other item type throws into the catch.
				oCombo = (Combo) spInci.getSelectedItem();
				pcInci = oCombo.getCod();
			} else {
				AvisoChulo("Aviso", "Debe Seleccionar un motivo","");
				return;
			}
			// A new line gets every field copied from the article. A modified line only refreshes
			// quantities, prices, conditions and flags.
			if (!plYaGrabada) { // Nuevo
				// With plModDes the description is left empty. With pcUsuNomArt "1" the short name
				// is used, falling back to the full description when it is blank.
				if (plModDes) pcDesc = ""; else {
					if (pcUsuNomArt.trim().equals("1")) pcDesc = oArticulo.getRes(); else  pcDesc = oArticulo.getDes();
					if (pcDesc.trim().equals(""))  pcDesc = oArticulo.getDes();
				}
				// A non-numeric article Med falls back to 6.
				if (MdShared.isNumerico(oArticulo.getMed().trim(), 0))  piMed = Integer.parseInt(oArticulo.getMed().trim());	else piMed = 6;
				// Called before pdTamU and pdTamC are copied into the line further down.
				fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
				/* Tratamientos TRZ */
				pcTrz = "0";
				// Traceability needs the article flag "1" and pcTipoTRZ other than "0". In
				// "Pedido" it also needs "D" with a strictly positive quantity or "V" with a
				// negative one. Other documents always get it.
				if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
					if (pcDocDoc.trim().equals("Pedido")){
						if ((pcTipoDocu.trim().equals("D") && pdCan > 0) || (pcTipoDocu.trim().equals("V") && pdCan < 0)) pcTrz = "1";
					} else pcTrz = "1";
				}
				oPedidosLin.setPed(pcShPedido); oPedidosLin.setEje(piShEjercicio); oPedidosLin.setSer(pcShSerie); oPedidosLin.setCen(piShCentro);
				// Integer.parseInt throws on a non-numeric pcShEmisor. The catch then shows the
				// message and nothing is saved.
				oPedidosLin.setTer(Integer.parseInt(pcShEmisor)); oPedidosLin.setNum(pdShNumero); oPedidosLin.setArticulo(oArticulo.getCodigo());
				oPedidosLin.setPress(oArticulo.getPrese()); oPedidosLin.setSiPress(pcTienePrese); 
				oPedidosLin.setSiDOS(oArticulo.getDOS());
				oPedidosLin.setDesc(pcDesc); oPedidosLin.setTipArt(oArticulo.getTipArt());oPedidosLin.setSecc(oArticulo.getSecc());
				oPedidosLin.setDiv(oArticulo.getDiv());	oPedidosLin.setFam(oArticulo.getfam());	oPedidosLin.setSf(oArticulo.getSubf());
				oPedidosLin.setGru(oArticulo.getGru());	
				oPedidosLin.setFab(oArticulo.getFab());
				oPedidosLin.setMar(oArticulo.getMar());
				oPedidosLin.setSiUnd(oArticulo.getGEsUnd());
				oPedidosLin.setMedi(piMed); oPedidosLin.setMulti(oArticulo.getMult()); 
				oPedidosLin.setUCom(oArticulo.getUndCom()); 
				oPedidosLin.setULog(oArticulo.getUndLog());
				oPedidosLin.setULoB(oArticulo.getLogBase()); oPedidosLin.setCalB(oArticulo.getAlmBase());
				oPedidosLin.setUAlm(oArticulo.getUndAlm());
				oPedidosLin.setUnd(piUnd);
				oPedidosLin.setCANAlm(pdCanAlm); oPedidosLin.setCANBas(pdCanBas); oPedidosLin.setCANLog(pdCanLog); oPedidosLin.setCANCom(pdCanCom);
				oPedidosLin.setCANCsm(pdCanCsm); oPedidosLin.setCan(pdCan);
				// Detalle Envases 
				oPedidosLin.setEnvAlmCod(oArticulo.getEAlm()); oPedidosLin.setEnvAlmPrs(oArticulo.getPreEAlm()); oPedidosLin.setEnvAlmCan(pdCanEAlm);
				oPedidosLin.setEnvBasCod(oArticulo.getEBas()); oPedidosLin.setEnvBasPrs(oArticulo.getPreEBas()); oPedidosLin.setEnvBasCan(pdCanEBas);
				oPedidosLin.setEnvLogCod(oArticulo.getELog()); oPedidosLin.setEnvLogPrs(oArticulo.getPreELog()); oPedidosLin.setEnvLogCan(pdCanELog);
				oPedidosLin.setEnvComCod(oArticulo.getECom()); oPedidosLin.setEnvComPrs(oArticulo.getPreECom()); oPedidosLin.setEnvComCan(pdCanECom);
				oPedidosLin.setEnvCsmCod(oArticulo.getECsm()); oPedidosLin.setEnvCsmPrs(oArticulo.getPreECsm()); oPedidosLin.setEnvCsmCan(pdCanECSm);
				oPedidosLin.setEnvPesCod(oArticulo.getEPes()); oPedidosLin.setEnvPesPrs(oArticulo.getPreEPes()); oPedidosLin.setEnvPesCan(pdCanEPes);
				oPedidosLin.setTara(pdTara); oPedidosLin.setPrecio(pdPrecio); oPedidosLin.setTDto(pcTDto);
				oPedidosLin.setDto(pdDto); 
				oPedidosLin.setDtoPP(oArticulo.getDtopp());
				oPedidosLin.setIPV(pv); oPedidosLin.setGTR(piTR);				
				oPedidosLin.setEsEnv(pcEsEnv);oPedidosLin.setDep(oArticulo.getSwD());	
				oPedidosLin.setFia(pcFia);
				oPedidosLin.setFia(oArticulo.getFi());
				oPedidosLin.setPesAlm(oArticulo.getAlmPes());	oPedidosLin.setPesLog(oArticulo.getLogPes());
				oPedidosLin.setPesCom(oArticulo.getComPes());	oPedidosLin.setPesCsm(oArticulo.getSumPes());
				oPedidosLin.setVolAlm(oArticulo.getAlmVol());	oPedidosLin.setVolLog(oArticulo.getLogVol());
				oPedidosLin.setVolCom(oArticulo.getComVol());	oPedidosLin.setVolCsm(oArticulo.getSumVol());
				oPedidosLin.setProm(piProm);oPedidosLin.setRet("0");
				oPedidosLin.setCoE(pcCoE); oPedidosLin.setCoECla(pcCECla);oPedidosLin.setCoETip(piCETip); oPedidosLin.setCoEVal(pdCEVal);
				oPedidosLin.setCoEApli(piCEApl); oPedidosLin.setCoEPreRES(pdCoePreRES);oPedidosLin.setCoETipRES(pcCoeTipRES);
				oPedidosLin.setCoEDtoRES(pdCoeDesRES); oPedidosLin.setCoEPreAJU(pdCoePreAJU); oPedidosLin.setCoELab(pcCoeLab);
				oPedidosLin.setOfe(pcOfe);oPedidosLin.setOfeCla(pcOfCla);oPedidosLin.setOfeTip(piOfTip);oPedidosLin.setOfeValor(pdOfVal);
				oPedidosLin.setOfeAdi(pdOfPor);oPedidosLin.setOfeApli(piOfApl); oPedidosLin.setOfePreRES(pdOfPreRES); oPedidosLin.setOfeTipRES(pcOfTipRES);
				oPedidosLin.setOfeDtoRES(pdOfDesRES); oPedidosLin.setOfeLabel(pcOfeLab);
				oPedidosLin.setPrE(pcPrE);
				// Tratamientos Escalado Promociones
				if (piProm != 0) {
					oPedidosLin.setPrECla(pcPreKey); oPedidosLin.setPrETipo(piPreKTip);				
				} else {
					oPedidosLin.setPrECla(pcPreCla); oPedidosLin.setPrETipo(piPreTip);
				}
				oPedidosLin.setcPrEApliFra(pcPreApliFra); oPedidosLin.setPrEVal(pdPreVal); oPedidosLin.setPrEAdi(pdPrePor);
				oPedidosLin.setTrz(pcTrz); oPedidosLin.setRecu(pcRecu); oPedidosLin.setForNum(""); oPedidosLin.setPrTarifa(BuscaTarifa());
				oPedidosLin.setInci(pcInci); oPedidosLin.setUltVta("");
				// Unidad canastilla
				oPedidosLin.setUndCan(oArticulo.getPesAprox()); oPedidosLin.setUndTol(oArticulo.getTol());
				oPedidosLin.setTamU(pdTamU); oPedidosLin.setTamC(pdTamC);
				oPedidosLin.setPrAju(BuscaTarifa());
				oPedidosLin.setTeleventa("0");
				oPedidosLin.setClaveLP("");
				oPedidosLin.setQuinL("");
                oPedidosLin.setHRL("");
				oPedidosLin.setFcClaveAP("");
				oPedidosLin.setdPrEExterna(pdPreEPorc);
				oPedidosLin.setcPrERefeEsta(pcPreERefe);
				// Reserva
				int piReserva = (this.plSiReserva) ? 1 : 0;
				oPedidosLin.setiReserva(piReserva);
				// A null pcYaDesc1 is stored as an empty string.
				if(this.pcYaDesc1  == null)this.pcYaDesc1 = "";
				this.oPedidosLin.setDesc1(this.pcYaDesc1);

				mListener.setOnSubmitListener("Grabar", oPedidosLin, plExceDto, plExcePre);
			} else { // Modificado
				// Changes are audited only when the line had a previous quantity, neither
				// plSRCDLin nor plFicha is set, and the order number is not blank.
				if (pdCanAntes != 0 && !plSRCDLin && !plFicha && !pcShPedido.trim().equals("")) {
					/* Auditoria de cambios */
					int piRuta = oPedidosCab.getRutRepa();
					String pcCliente = ""; int piDE;
					// With plSWFR the audit uses the client "NUEVO CLIE" and DE 0.
					if (plSWFR) {
						pcCliente = "NUEVO CLIE"; piDE = 0;
					} else {
						pcCliente = oCliente.getCodigo(); piDE = oCliente.getDE();
					}
					// The route falls back to getRutMov when getRutRepa is 0.
					if (piRuta == 0) piRuta = oPedidosCab.getRutMov();
					// The GPS service is created only when plshServicioGPS is set and none exists
					// yet.
					if (ServGPS == null && plshServicioGPS) ServGPS = new ServicioGPS(getActivity());
					if (pdCanAntes != pdCan) {
						String pcDescrip = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d", piLinea)+" Art:"+ oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())+" Can:"+MdShared.fFormataVer(pdCanAntes, piDeciCan).trim()+"/"+MdShared.fFormataVer(pdCan, piDeciCan).trim(), 40);
						if (pcDescrip.length() > 40) pcDescrip = pcDescrip.substring(0, 40);
						// With a location available the GPS audit stores latitude and longitude.
						// Otherwise the plain audit is written. Code 988 is written for a quantity
						// change.
						if (ServGPS != null) {
							if(ServGPS.canGetLocation()) {
								gestorAUDIGPS.Graba(988, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip, ServGPS.getLatitude(), ServGPS.getLongitude());						
							} else gestorAUDI.Graba(988, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip);							
						} else gestorAUDI.Graba(988, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip);
					} 
					// Prices are compared after rounding to piDeciPre, so smaller differences are
					// not audited (code 989). Quantity and discount are compared exactly.
					if (MdShared.Redondea(pdPreAntes, piDeciPre) != MdShared.Redondea(pdPrecio, piDeciPre)) {
						String pcDescrip = MdShared.RPAD("Lin:"+ String.format(Locale.getDefault(), "%03d", piLinea)+" Art:"+ oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())+" Pre:"+MdShared.fFormataVer(pdPreAntes, piDeciPre).trim()+"/"+MdShared.fFormataVer(pdPrecio, piDeciPre).trim(), 40);
						if (pcDescrip.length() > 40) pcDescrip = pcDescrip.substring(0, 40);
						if (ServGPS != null) {
							if(ServGPS.canGetLocation()) {
								gestorAUDIGPS.Graba(989, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip, ServGPS.getLatitude(), ServGPS.getLongitude());												
							} else gestorAUDI.Graba(989, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip);							
						} else gestorAUDI.Graba(989, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip);
					}
					// A discount change is audited with code 986.
					if (pdDtoAntes != pdDto) {
						String pcDescrip = MdShared.RPAD("Lin:"+String.format(Locale.getDefault(), "%03d", piLinea)+" Art:"+ oArticulo.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())+" Pre:"+MdShared.fFormataVer(pdDtoAntes, piDeciDto).trim()+"/"+MdShared.fFormataVer(pdDto, piDeciDto).trim(), 40);
						if (pcDescrip.length() > 40) pcDescrip = pcDescrip.substring(0, 40);
						if (ServGPS != null) {
							if(ServGPS.canGetLocation()) {
								gestorAUDIGPS.Graba(986, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip, ServGPS.getLatitude(), ServGPS.getLongitude());												
							} else gestorAUDI.Graba(986, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip);							
						} else gestorAUDI.Graba(986, pcCliente, piDE, piRuta, 0, pcShPedido, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(), 0, pcDescrip);
					}
					// Stops the service once all audit records for this change are written.
					if (ServGPS != null) ServGPS.stopUsingGPS();
				}
				// Traceability is recalculated on every change, because the quantity sign may have
				// changed.
				fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
				pcTrz = "0";
				if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
					if (pcDocDoc.trim().equals("Pedido")) {
						if ((pcTipoDocu.trim().equals("D") && pdCan > 0) || (pcTipoDocu.trim().equals("V") && pdCan < 0 ))
							pcTrz = "1";
					} else pcTrz = "1";
				}
				oPedidosLin.setUnd(piUnd);	oPedidosLin.setCANAlm(pdCanAlm); oPedidosLin.setCANBas(pdCanBas);
				oPedidosLin.setCANLog(pdCanLog); oPedidosLin.setCANCom(pdCanCom);
				oPedidosLin.setCANCsm(pdCanCsm); oPedidosLin.setCan(pdCan);
				oPedidosLin.setEnvAlmCan(pdCanEAlm); oPedidosLin.setEnvBasCan(pdCanEBas); oPedidosLin.setEnvLogCan(pdCanELog);
				oPedidosLin.setEnvComCan(pdCanECom); oPedidosLin.setEnvCsmCan(pdCanECSm); oPedidosLin.setEnvPesCan(pdCanEPes);
				oPedidosLin.setTara(pdTara); oPedidosLin.setPrecio(pdPrecio); oPedidosLin.setTDto(pcTDto);
				oPedidosLin.setDto(pdDto); 
				oPedidosLin.setIPV(pv); oPedidosLin.setGTR(piTR);
				oPedidosLin.setEsEnv(pcEsEnv);
				oPedidosLin.setFia(pcFia);oPedidosLin.setProm(piProm);oPedidosLin.setRet("0");	
				oPedidosLin.setCoE(pcCoE); oPedidosLin.setCoECla(pcCECla);oPedidosLin.setCoETip(piCETip); oPedidosLin.setCoEVal(pdCEVal);
				oPedidosLin.setCoEApli(piCEApl); oPedidosLin.setCoEPreRES(pdCoePreRES);oPedidosLin.setCoETipRES(pcCoeTipRES);
				oPedidosLin.setCoEDtoRES(pdCoeDesRES); oPedidosLin.setCoEPreAJU(pdCoePreAJU); oPedidosLin.setCoELab(pcCoeLab);
				oPedidosLin.setOfe(pcOfe);oPedidosLin.setOfeCla(pcOfCla);oPedidosLin.setOfeTip(piOfTip);oPedidosLin.setOfeValor(pdOfVal);
				oPedidosLin.setOfeAdi(pdOfPor);oPedidosLin.setOfeApli(piOfApl); oPedidosLin.setOfePreRES(pdOfPreRES); oPedidosLin.setOfeTipRES(pcOfTipRES);
				oPedidosLin.setOfeDtoRES(pdOfDesRES); oPedidosLin.setOfeLabel(pcOfeLab);
				oPedidosLin.setPrE(pcPrE);
				// Tratamientos Escalado Promociones
				if (piProm != 0) {
					oPedidosLin.setPrECla(pcPreKey); oPedidosLin.setPrETipo(piPreKTip);				
				} else {
					oPedidosLin.setPrECla(pcPreCla); oPedidosLin.setPrETipo(piPreTip);
				}
				oPedidosLin.setcPrEApliFra(pcPreApliFra); oPedidosLin.setPrEVal(pdPreVal); oPedidosLin.setPrEAdi(pdPrePor);
				oPedidosLin.setTrz(pcTrz);oPedidosLin.setRecu(pcRecu);oPedidosLin.setForNum("");oPedidosLin.setPrTarifa(BuscaTarifa());
				oPedidosLin.setInci(pcInci);oPedidosLin.setUltVta("");oPedidosLin.setTamU(pdTamU);oPedidosLin.setTamC(pdTamC);
				oPedidosLin.setPrAju(BuscaTarifa());
				// The "1" televenta mark is kept only outside "Pedido" documents. Every other case
				// stores "0".
				if (pcDocDoc.trim().equals("Pedido") || !oPedidosLin.getTeleventa().trim().equals("1")) oPedidosLin.setTeleventa("0");
				oPedidosLin.setClaveLP("");
				oPedidosLin.setQuinL("");
                oPedidosLin.setHRL("");
				oPedidosLin.setFcClaveAP("");
				oPedidosLin.setdPrEExterna(pdPreEPorc);
				oPedidosLin.setcPrERefeEsta(pcPreERefe);
				// Reserva
				int piReserva = (this.plSiReserva) ? 1 : 0;
				oPedidosLin.setiReserva(piReserva);
				if(this.pcYaDesc1  == null)this.pcYaDesc1 = "";
				this.oPedidosLin.setDesc1(this.pcYaDesc1);

				mListener.setOnSubmitListener("ReGrabar", oPedidosLin, false, false);
			}
		} catch(Exception e) {plYabtnTrz = false; Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();} 
	}

}
