/*
 * Holds one record as private, mutable instance fields, each with a public getter and setter, and
 * does no calculation, validation or rounding of its own. Six constructors each fill a different
 * subset of the fields. A field that the chosen constructor does not set keeps the Java default: 0
 * for int and float, null for String and false for boolean. Callers read and write values only
 * through the accessors, so the object is only as consistent as the last caller left it. The class
 * defines no equals, hashCode or toString, so two instances compare by identity.
 */
package quaritix.beans;

public class PedidosLin {
	private static final long serialVersionUID = 1L;
	
    /**
     * Every instance field's first letter matches its declared type: c for String, i for int, d
     * for float and l for boolean. Each accessor name drops that letter, so getPed reads cPed and
     * getNum reads dNum, except where an accessor is marked otherwise further down. When adding a
     * field, follow the same prefix and add it to whichever constructors should fill it; otherwise
     * it stays at its default.
     */
    private int iPedLin_Ind; private String cPed; private int iEje; private String cSer; private int iCen; private int iTer; private float dNum; private int iLinea;
    private int iSubLinea; private String cArticulo; private int iPress; private String cSiPress; private String cSiDOS; private String cDesc; private int iTIVA;
    private String cTipArt; private int iSecc; private int iDiv; private int iFam; private int iSf; private int iGru; private int iFab; private int iMar; private String cSiUnd; private int iMedi;
    /**
     * All d-prefixed quantities, prices and sizes are float, which holds whole numbers exactly
     * only up to 16,777,216. For example, 16,777,217 passed to dNum or dCan is stored as
     * 16,777,216. Decimal fractions are approximate too: 0.1f is stored as about 0.100000001.
     */
    private float dMulti; private float dUCom; private float dULog; private float dULoB; private float dCalB; private float dUAlm; private int iUnd; private float dCANAlm;
    private float dCANBas; private float dCANLog; private float dCANCom; private float dCANCsm; private float dCan;  
    /**
     * These six lines repeat the same five-field pattern for Alm, Bas, Log, Com, Csm and Pes: a
     * String Cod, an int Prs, a float Tar, a String TaV and a float Can. The full constructor
     * takes the groups in this order and in this field order, so shifting a group's parameters
     * would shift every value after it.
     */
    private String cEnvAlmCod; private int iEnvAlmPrs; private float dEnvAlmTar; private String cEnvAlmTaV; private float dEnvAlmCan;
    private String cEnvBasCod; private int iEnvBasPrs; private float dEnvBasTar; private String cEnvBasTaV; private float dEnvBasCan;
    private String cEnvLogCod; private int iEnvLogPrs; private float dEnvLogTar; private String cEnvLogTaV; private float dEnvLogCan;
    private String cEnvComCod; private int iEnvComPrs; private float dEnvComTar; private String cEnvComTaV; private float dEnvComCan;
    private String cEnvCsmCod; private int iEnvCsmPrs; private float dEnvCsmTar; private String cEnvCsmTaV; private float dEnvCsmCan;
    private String cEnvPesCod; private int iEnvPesPrs; private float dEnvPesTar; private String cEnvPesTaV; private float dEnvPesCan;
    private float dTara;
    /**
     * In the full constructor the arguments come in the order dPrecio, cTDto, dDto. In the two
     * long short-form constructors the order is dPrecio, dDto, cTDto. The types differ, so a call
     * that mixes up the two orders fails to compile rather than swapping values silently.
     */
    private float dPrecio; private String cTDto; private float dDto; private String cDtoPP; private float dIPV;
    /**
     * cFia and dFia share a base name. Their accessors are getFia for the String, getFianza for
     * the float, and one overloaded name, setFia, for both setters.
     */
    private int iGTR; private int iTR; private float dITR; private String cEsEnv; private String cDep; private String cFia; private float dFia;
    
    private float dPesAlm; private float dPesLog; private float dPesCom; private float dPesCsm;
    private float dVolAlm; private float dVolLog; private float dVolCom; private float dVolCsm;
    private int iProm; private String cRet; private String cCoE; private String cCoECla; private int iCoETip; private float dCoEVal; private int iCoEApli;
    private float dCoEPreRES; private String cCoETipRES; private float dCoEDtoRES; private float dCoEPreAJU; private String cCoELab;
    private String cOfe; private String cOfeCla; private int iOfeTip; private float dOfeValor; private float dOfeAdi; private int iOfeApli;
    private float dOfePreRES; private String cOfeTipRES; private float dOfeDtoRES; private String cOfeLabel;
    private String cPrE; private String cPrECla; private int iPrETipo; private float dPrEVal; private float dPrEAdi;
    private String cTrz; private String cRecu; private String cForNum; private float dPrTarifa; private String cInci; private String cUltVta;
    private float dUndCan; private float dUndTol; private float dTamU; private float dTamC; private float dPrAju; private String cTeleventa; private String cClaveLP;
    private String cQuinL; private String cHRL; private String cSubv; private String cGesAC;
    private float dImpu1; private float dImpu2; private float dImpu3; private float dImpu4; private float dImpu5; private float dImpu6;
    private String cImagen;
    // Controles de Decimales
    private int iDeciCan; private int iDeciPre; private int iDeciDto; private int iDeciPv;
    /**
     * Only the constructors declared at 56 and 177 fill dArtUndCsm and the five cArtAg strings;
     * the full constructor leaves them at 0 and null.
     */
    private float dArtUndCsm; private String cArtAgAlm; private String cArtAgBas; private String cArtAgLog; private String cArtAgCom; private String cArtAgCsm;
    /**
     * lRojo stays false unless the constructor at 56 or 177 receives true, or setRojo is called.
     */
    private boolean lRojo;
    private String  cDesc1; private String cTipoIVa;
    
    /**
     * Only the constructor at 177 or setdPreCoste fills this; every other construction path leaves
     * it at 0.
     */
    private float  dPreCoste;
    private String cClasesART;
    private String cClaveAP;
    /**
     * The explicit initializer gives the same value as the default. It runs before any constructor
     * body, so the constructors that take dPrEExterna overwrite it, and the others leave it at 0.
     */
    private float dPrEExterna= 0;
    private String cPrERefeEsta;
    private int iReserva;
    /**
     * Only the constructor at 153 fills these five fields, and no other constructor writes them.
     */
    private String cNomFis;private String cNomCom;private String cCod;private int iDe;private String cDirEnt;
    
    /**
     * No constructor writes cPrEApliFra; it stays null until setcPrEApliFra is called.
     */
    private String cPrEApliFra;
    /**
     * Only the constructor at 153 or setiTieneProm writes this field; every other path leaves it
     * at 0.
     */
    private int iTieneProm;
    
    
    /**
     * Leaves every field at its Java default, apart from dPrEExterna, whose initializer also
     * yields 0. Callers then fill values through the setters. The explicit super() call does
     * nothing beyond what the implicit call would.
     */
    public PedidosLin() {
		super();
	}
    
     /**
      * Takes 51 arguments: the 46 it shares with the constructor at 177, followed by cClasesART,
      * cClaveAP, dPrEExterna, cPrERefeEsta and iReserva. It leaves dPreCoste at 0, and leaves the
      * packaging groups, weights, volumes and the constructor-153 fields at their defaults. Note
      * the float run dMulti, dArtUndCsm, dUCom, dULog, dUAlm: five floats in a row, so two values
      * swapped at a call site compile without error and land in the wrong fields.
      */
     public PedidosLin(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum,
    		 			int iLinea, int iSubLinea, String cArticulo, int iPress, String cDesc,
    		 			String cTipArt, String cRecu, float dCANLog, float dCan, int iUnd, float dPrecio, 
    		 			float dDto, String cTDto, String cImagen, int iDeciCan, int iDeciPre, int iDeciDto, int iDeciPv,
    		 			String cTeleventa, String cClaveLP, int iProm, int iOfeTip, int iCoETip, int iPrETipo, 
    		 			String cInci, String cTrz, float dMulti, float dArtUndCsm,float dUCom, float  dULog, float dUAlm, 
    		 			String cArtAgAlm, String cArtAgBas, String cArtAgLog, String cArtAgCom, String cArtAgCsm,
    		 			boolean lRojo, String  cDesc1, String cOfeCla, String cPrECla, 
    		 			String cClasesART,
    		 		    String cClaveAP,
    		 		    float dPrEExterna,
    		 		    String cPrERefeEsta,
    		 		    int iReserva
    		 			) {
    	 
    	 
    	    // Every parameter shadows the field of the same name, so the this. prefix is required.
    	    // Without it, cPed = cPed would assign the parameter to itself and leave the field
    	    // null.
    	    this.cPed = cPed; this.iEje = iEje; this.cSer = cSer; this.iCen = iCen; this.iTer = iTer; this.dNum = dNum; this.iLinea = iLinea;
    	    this.iSubLinea = iSubLinea;  this.cArticulo = cArticulo; this.iPress = iPress; this.cDesc = cDesc; this.cTipArt = cTipArt; this.cRecu = cRecu;
    	    this.dCANLog = dCANLog; this.dCan = dCan; this.iUnd = iUnd; this.dPrecio = dPrecio; this.dDto = dDto; this.cTDto = cTDto; this.cImagen = cImagen;
    	    this.iDeciCan = iDeciCan; this.iDeciPre = iDeciPre; this.iDeciDto = iDeciDto; this.iDeciPv = iDeciPv;
    	    this.cTeleventa = cTeleventa; this.cClaveLP = cClaveLP; this.iProm = iProm; this.iOfeTip = iOfeTip; this.iCoETip = iCoETip; this.iPrETipo = iPrETipo;
    	    this.cInci = cInci; this.cTrz = cTrz; this.dMulti = dMulti; this.dUCom = dUCom; this.dULog = dULog; this.dUAlm = dUAlm; this.dArtUndCsm = dArtUndCsm;
    	    this.cArtAgAlm = cArtAgAlm; this.cArtAgBas = cArtAgBas; this.cArtAgLog = cArtAgLog; this.cArtAgCom = cArtAgCom; this.cArtAgCsm = cArtAgCsm;
    	    // lRojo is the only boolean any constructor sets; the three String arguments after it
    	    // are stored exactly as passed, including null.
    	    this.lRojo = lRojo; this.cDesc1 = cDesc1; this.cOfeCla = cOfeCla; this.cPrECla = cPrECla; 
    	    this.cClasesART = cClasesART;
    	    this.cClaveAP = cClaveAP;
    	    this.dPrEExterna = dPrEExterna;
    	    this.cPrERefeEsta = cPrERefeEsta;
    	    this.iReserva =iReserva;
    	    
     }
	/**
	 * Fills nearly every field, in the order the fields are declared: identity values,
	 * classification ints, units and quantities, the six packaging groups, prices and charges,
	 * weights and volumes, the three CoE, Ofe and PrE blocks, and taxes, ending with the same five
	 * trailing values as the constructor at 56. It leaves at their defaults cImagen, the four
	 * iDeci counts, dArtUndCsm, the cArtAg strings, lRojo, dPreCoste, cPrEApliFra, iTieneProm and
	 * the constructor-153 fields.
	 */
	public PedidosLin(int iPedLin_Ind, String cPed, int iEje, String cSer, int iCen, int iTer, float dNum,
    		 		  	int iLinea, int iSubLinea, String cArticulo, int iPress, String cSiPress, String cSiDOS, 
    		 		  	String cDesc, int iTIVA, String cTipArt, int iSecc, int iDiv, int iFam, int iSf, int iGru, 
    		 		  	int iFab, int iMar, String cSiUnd, int iMedi, float dMulti, float dUCom, float dULog, 
    		 		  	float dULoB, float dCalB, float dUAlm, int iUnd, float dCANAlm, float dCANBas, float dCANLog,
    		 		  	float dCANCom, float dCANCsm, float dCan, String cEnvAlmCod, int iEnvAlmPrs, 
    		 		  	float dEnvAlmTar, String cEnvAlmTaV, float dEnvAlmCan, String cEnvBasCod, 
    		 		  	int iEnvBasPrs, float dEnvBasTar, String cEnvBasTaV, float dEnvBasCan,
    		 		  	String cEnvLogCod, int iEnvLogPrs, float dEnvLogTar, String cEnvLogTaV, 
    		 		  	float dEnvLogCan, String cEnvComCod, int iEnvComPrs, float dEnvComTar, 
    		 		  	String cEnvComTaV, float dEnvComCan, String cEnvCsmCod, int iEnvCsmPrs,
    		 		  	float dEnvCsmTar, String cEnvCsmTaV, float dEnvCsmCan, String cEnvPesCod,
    		 		  	int iEnvPesPrs, float dEnvPesTar, String cEnvPesTaV, float dEnvPesCan, float dTara, 
    		 		  	float dPrecio, String cTDto, float dDto, String cDtoPP, float dIPV, int iGTR, 
    		 		  	int iTR, float dITR, String cEsEnv, String cDep, String cFia, float dFia, 
    		 		  	float dPesAlm, float dPesLog, float dPesCom, float dPesCsm, float dVolAlm, 
    		 		  	float dVolLog, float dVolCom, float dVolCsm, int iProm, String cRet,
    		 		  	String cCoE, String cCoECla, int iCoETip, float dCoEVal, int iCoEApli, 
    		 		  	float dCoEPreRES, String cCoETipRES, float dCoEDtoRES, float dCoEPreAJU,
    		 		  	String cCoELab, String cOfe, String cOfeCla, int iOfeTip, float dOfeValor,
    		 		  	float dOfeAdi, int iOfeApli, float dOfePreRES, String cOfeTipRES, 
    		 		  	float dOfeDtoRES, String cOfeLabel, String cPrE, String cPrECla, int iPrETipo,
    		 		  	float dPrEVal, float dPrEAdi, String cTrz, String cRecu, String cForNum, 
    		 		  	float dPrTarifa, String cInci, String cUltVta, float dUndCan, float dUndTol, 
    		 		  	float dTamU, float dTamC, float dPrAju, String cTeleventa, String cClaveLP, 
    		 		  	String cQuinL, String cHRL, String cSubv, String cGesAC, float dImpu1, float dImpu2, 
    		 		  	float dImpu3, float dImpu4, float dImpu5, float dImpu6, String cDesc1,  String cTipoIVa, 
    		 		   String cClasesART,
			    		 String cClaveAP,
			    		 float dPrEExterna,
			    		 String cPrERefeEsta,
			    		 int iReserva
			    		 ) {

	        // The assignments follow the parameter list one for one. A parameter added to the list
	        // must also get a matching assignment here, or the field silently keeps its default.
	        this.iPedLin_Ind = iPedLin_Ind; this.cPed = cPed; this.iEje = iEje; this.cSer = cSer; this.iCen = iCen; this.iTer = iTer;
	        this.dNum = dNum; this.iLinea = iLinea; this.iSubLinea = iSubLinea; this.cArticulo = cArticulo; this.iPress = iPress;
	        this.cSiPress = cSiPress;  this.cSiDOS = cSiDOS; this.cDesc = cDesc; this.iTIVA = iTIVA; this.cTipArt = cTipArt; this.iSecc = iSecc;
	        this.iDiv = iDiv; this.iFam = iFam; this.iSf = iSf; this.iGru = iGru; this.iFab = iFab; this.iMar = iMar; this.cSiUnd = cSiUnd; this.iMedi = iMedi;
	        this.dMulti = dMulti; this.dUCom = dUCom; this.dULog = dULog; this.dULoB = dULoB; this.dCalB = dCalB; this.dUAlm = dUAlm; this.iUnd = iUnd;
	        this.dCANAlm = dCANAlm; this.dCANBas = dCANBas; this.dCANLog = dCANLog; this.dCANCom = dCANCom; this.dCANCsm = dCANCsm; this.dCan = dCan;
	        // Each line copies one five-field packaging group. The groups run Alm, Bas, Log, Com,
	        // Csm, then Pes on the last line, matching both the parameter list and the field
	        // declarations.
	        this.cEnvAlmCod = cEnvAlmCod; this.iEnvAlmPrs = iEnvAlmPrs; this.dEnvAlmTar = dEnvAlmTar; this.cEnvAlmTaV = cEnvAlmTaV; this.dEnvAlmCan = dEnvAlmCan;
	        this.cEnvBasCod = cEnvBasCod; this.iEnvBasPrs = iEnvBasPrs; this.dEnvBasTar = dEnvBasTar; this.cEnvBasTaV = cEnvBasTaV; this.dEnvBasCan = dEnvBasCan;
	        this.cEnvLogCod = cEnvLogCod; this.iEnvLogPrs = iEnvLogPrs; this.dEnvLogTar = dEnvLogTar; this.cEnvLogTaV = cEnvLogTaV; this.dEnvLogCan = dEnvLogCan;
	        this.cEnvComCod = cEnvComCod; this.iEnvComPrs = iEnvComPrs; this.dEnvComTar = dEnvComTar; this.cEnvComTaV = cEnvComTaV; this.dEnvComCan = dEnvComCan;
	        this.cEnvCsmCod = cEnvCsmCod; this.iEnvCsmPrs = iEnvCsmPrs; this.dEnvCsmTar = dEnvCsmTar; this.cEnvCsmTaV = cEnvCsmTaV; this.dEnvCsmCan = dEnvCsmCan;
	        this.cEnvPesCod = cEnvPesCod; this.iEnvPesPrs = iEnvPesPrs; this.dEnvPesTar = dEnvPesTar; this.cEnvPesTaV = cEnvPesTaV; this.dEnvPesCan = dEnvPesCan;
	        this.dTara = dTara;
	        // Like every other assignment here, this stores the price and discount values as
	        // given. Any derived amount has to be computed by the caller and passed in or set
	        // afterwards.
	        this.dPrecio = dPrecio; this.cTDto = cTDto; this.dDto = dDto; this.cDtoPP = cDtoPP; this.dIPV = dIPV; this.iGTR = iGTR; this.iTR = iTR; this.dITR = dITR;
	        this.cEsEnv = cEsEnv; this.cDep = cDep; this.cFia = cFia; this.dFia = dFia; this.dPesAlm = dPesAlm; this.dPesLog = dPesLog; this.dPesCom = dPesCom;
	        this.dPesCsm = dPesCsm; this.dVolAlm = dVolAlm; this.dVolLog = dVolLog; this.dVolCom = dVolCom; this.dVolCsm = dVolCsm; this.iProm = iProm;
	        this.cRet = cRet; this.cCoE = cCoE; this.cCoECla = cCoECla; this.iCoETip = iCoETip; this.dCoEVal = dCoEVal; this.iCoEApli = iCoEApli;
	        this.dCoEPreRES = dCoEPreRES; this.cCoETipRES = cCoETipRES; this.dCoEDtoRES = dCoEDtoRES; this.dCoEPreAJU = dCoEPreAJU; this.cCoELab = cCoELab;
	        this.cOfe = cOfe; this.cOfeCla = cOfeCla; this.iOfeTip = iOfeTip; this.dOfeValor = dOfeValor; this.dOfeAdi = dOfeAdi; this.iOfeApli = iOfeApli;
	        this.dOfePreRES = dOfePreRES; this.cOfeTipRES = cOfeTipRES; this.dOfeDtoRES = dOfeDtoRES; this.cOfeLabel = cOfeLabel; this.cPrE = cPrE; this.cPrECla = cPrECla;
	        this.iPrETipo = iPrETipo; this.dPrEVal = dPrEVal; this.dPrEAdi = dPrEAdi; this.cTrz = cTrz; this.cRecu = cRecu; this.cForNum = cForNum; this.dPrTarifa = dPrTarifa;
	        this.cInci = cInci; this.cUltVta = cUltVta; this.dUndCan = dUndCan; this.dUndTol = dUndTol; this.dTamU = dTamU; this.dTamC = dTamC; this.dPrAju = dPrAju;
	        this.cTeleventa = cTeleventa; this.cClaveLP = cClaveLP; this.cQuinL = cQuinL; this.cHRL = cHRL; this.cSubv = cSubv; this.cGesAC = cGesAC; this.dImpu1 = dImpu1;
	        // The semicolon that ends the cTipoIVa assignment opens the next line. Java treats the
	        // two lines as one statement, so if these lines are moved or deleted, move or delete
	        // them together to keep the code compiling.
	        this.dImpu2 = dImpu2; this.dImpu3 = dImpu3; this.dImpu4 = dImpu4; this.dImpu5 = dImpu5; this.dImpu6 = dImpu6; this.cDesc1 = cDesc1; this.cTipoIVa = cTipoIVa
	        ;this.cClasesART = cClasesART;
	        this.cClaveAP = cClaveAP;
	        this.dPrEExterna = dPrEExterna;
	        this.cPrERefeEsta = cPrERefeEsta;
	        this.iReserva = iReserva;
	        

		}
	/**
	 * Its parameter order differs from every other constructor: cPed, dCan, then the three name
	 * and code strings, iDe, cDirEnt, and only then iEje, cSer, iCen, iTer and dNum. After those
	 * come iTieneProm, the three offer-type ints and the same five trailing values. Only seven
	 * Strings, eight ints and two floats are set, so iLinea, cArticulo, prices and the rest stay
	 * at 0 or null.
	 */
	public PedidosLin(String cPed, float dCan, String cNomFis, String  cNomCom, String cCod,
			int iDe, String cDirEnt, int iEje, String cSer, int iCen, int iTer, float dNum, int iTieneProm,
			int iCoETip, int iOfeTip, int iPrETipo,
			String cClasesART,
			String cClaveAP,
			float dPrEExterna,
			String cPrERefeEsta,
			int iReserva) {
		 // Several of these positions have the same type (cNomFis, cNomCom and cCod are three
		 // Strings in a row), so a caller that swaps two of them still compiles while storing them
		 // in the wrong fields.
		 this.cPed = cPed;this.dCan = dCan;this.cNomFis = cNomFis; this.cNomCom = cNomCom; this.cCod = cCod;
		 this.iDe = iDe; this.cDirEnt = cDirEnt; this.iEje = iEje;
		 this.cSer = cSer; this.iCen = iCen; this.iTer = iTer; this.dNum = dNum;
		 this.iTieneProm = iTieneProm;
		 this.iCoETip = iCoETip;
		 this.iOfeTip = iOfeTip; this.iPrETipo = iPrETipo;
		 this.cClasesART = cClasesART;
		 this.cClaveAP = cClaveAP;
		 this.dPrEExterna = dPrEExterna;
		 this.cPrERefeEsta = cPrERefeEsta;
		 this.iReserva = iReserva;
		
	}
	/**
	 * Sets only cDesc, dCan and dUndCan; every other field keeps its default. For example, new
	 * PedidosLin("x", 3f, 1.5f) leaves getPrecio() at 0 and getArticulo() at null.
	 */
	public PedidosLin(String cDesc, float dCan, float dUndCan) {
		this.cDesc = cDesc; this.dCan = dCan; this.dUndCan = dUndCan;		
	}
    /**
     * Takes 47 arguments, so it cannot be confused with the 51-argument constructor at 56, whose
     * first 46 parameters are identical. The last argument is stored as dPreCoste. cClasesART,
     * cClaveAP and cPrERefeEsta stay null, and dPrEExterna and iReserva stay 0.
     */
    public PedidosLin(String cPed, int iEje, String cSer, int iCen, int iTer, float dNum,
		 			int iLinea, int iSubLinea, String cArticulo, int iPress, String cDesc,
		 			String cTipArt, String cRecu, float dCANLog, float dCan, int iUnd, float dPrecio, 
		 			float dDto, String cTDto, String cImagen, int iDeciCan, int iDeciPre, int iDeciDto, int iDeciPv,
		 			String cTeleventa, String cClaveLP, int iProm, int iOfeTip, int iCoETip, int iPrETipo, 
		 			String cInci, String cTrz, float dMulti, float dArtUndCsm,float dUCom, float  dULog, float dUAlm, 
		 			String cArtAgAlm, String cArtAgBas, String cArtAgLog, String cArtAgCom, String cArtAgCsm,
		 			boolean lRojo, String  cDesc1, String cOfeCla, String cPrECla, 
		 			float dPreCoste
		 			) {
    	 this.cPed = cPed; this.iEje = iEje; this.cSer = cSer; this.iCen = iCen; this.iTer = iTer; this.dNum = dNum; this.iLinea = iLinea;
 	    this.iSubLinea = iSubLinea;  this.cArticulo = cArticulo; this.iPress = iPress; this.cDesc = cDesc; this.cTipArt = cTipArt; this.cRecu = cRecu;
 	    this.dCANLog = dCANLog; this.dCan = dCan; this.iUnd = iUnd; this.dPrecio = dPrecio; this.dDto = dDto; this.cTDto = cTDto; this.cImagen = cImagen;
 	    this.iDeciCan = iDeciCan; this.iDeciPre = iDeciPre; this.iDeciDto = iDeciDto; this.iDeciPv = iDeciPv;
 	    this.cTeleventa = cTeleventa; this.cClaveLP = cClaveLP; this.iProm = iProm; this.iOfeTip = iOfeTip; this.iCoETip = iCoETip; this.iPrETipo = iPrETipo;
 	    this.cInci = cInci; this.cTrz = cTrz; this.dMulti = dMulti; this.dUCom = dUCom; this.dULog = dULog; this.dUAlm = dUAlm; this.dArtUndCsm = dArtUndCsm;
 	    this.cArtAgAlm = cArtAgAlm; this.cArtAgBas = cArtAgBas; this.cArtAgLog = cArtAgLog; this.cArtAgCom = cArtAgCom; this.cArtAgCsm = cArtAgCsm;
 	    this.lRojo = lRojo; this.cDesc1 = cDesc1; this.cOfeCla = cOfeCla; this.cPrECla = cPrECla; 
 	    // This is the only constructor that writes dPreCoste; getdPreCoste reads it back
 	    // unchanged.
 	    this.dPreCoste  = dPreCoste;	
     	
	
	}    
	
	/**
	 * Every accessor from here down is a single field read or write. The setters take null, zero
	 * and negative values alike, and a getter returns exactly what was last stored, or the
	 * default.
	 */
	public int getPedLin_Ind() { return iPedLin_Ind; }
	public void setPedLin_Ind(int iPedLin_Ind) { this.iPedLin_Ind = iPedLin_Ind;}
	public String getPed() { return cPed; }
    public void setPed(String cPed) { this.cPed = cPed; }
    public int getEje() { return iEje; }
    public void setEje(int iEje) { this.iEje = iEje; }
    public String getSer() { return cSer; }
    public void setSer(String cSer) { this.cSer = cSer; }
    public int getCen() { return iCen; }
    public void setCen(int iCen) { this.iCen = iCen; }
    public int getTer() {  return iTer; }
    public void setTer(int iTer) { this.iTer = iTer; }
    /**
     * The number is held as a float, so getNum returns it as a float; any integer form the caller
     * needs comes from converting the value itself.
     */
    public float getNum() { return dNum; }
    public void setNum(float dNum) { this.dNum = dNum; }
    public int getLinea() { return iLinea; }
    public void setLinea(int iLinea) { this.iLinea = iLinea; }
    public int getSubLinea() { return iSubLinea; }
    public void setSubLinea(int iSubLinea) { this.iSubLinea = iSubLinea; }
    public String getArticulo() { return cArticulo; }
    public void setArticulo(String cArticulo) { this.cArticulo = cArticulo; }
    public int getPress() { return iPress; }
    public void setPress(int iPress) { this.iPress = iPress; }
    public String getSiPress() { return cSiPress; }
    public void setSiPress(String cSiPress) { this.cSiPress = cSiPress; }
    public String getSiDOS() { return cSiDOS; }
    public void setSiDOS(String cSiDOS) { this.cSiDOS = cSiDOS; }
    public String getDesc() { return cDesc; }
    public void setDesc(String cDesc) { this.cDesc = cDesc; }
    public int getTIVA() { return iTIVA; }
    public void setTIVA(int iTIVA) { this.iTIVA = iTIVA; }
    public String getTipArt() { return cTipArt; }
    public void setTipArt(String cTipArt) { this.cTipArt = cTipArt; }
    public int getSecc() { return iSecc; }
    public void setSecc(int iSecc) { this.iSecc = iSecc; }
    public int getDiv() { return iDiv; }
    public void setDiv(int iDiv) { this.iDiv = iDiv; }
    public int getFam() { return iFam; }
    public void setFam(int iFam) { this.iFam = iFam; }
    public int getSf() { return iSf; }
    public void setSf(int iSf) { this.iSf = iSf; }
    public int getGru() { return iGru; }
    public void setGru(int iGru) { this.iGru = iGru; }
    public int getFab() { return iFab; }
    public void setFab(int iFab) { this.iFab = iFab; }
    public int getMar() { return iMar; }
    public void setMar(int iMar) { this.iMar = iMar; }
    public String getSiUnd() { return cSiUnd; }
    public void setSiUnd(String cSiUnd) { this.cSiUnd = cSiUnd; }
    public int getMedi() { return iMedi; }
    public void setMedi(int iMedi) { this.iMedi = iMedi; }
    public float getMulti() { return dMulti; }
    public void setMulti(float dMulti) { this.dMulti = dMulti; }
    public float getUCom() { return dUCom; }
    public void setUCom(float dUCom) { this.dUCom = dUCom; }
    public float getULog() { return dULog; }
    public void setULog(float dULog) { this.dULog = dULog; }
    public float getULoB() { return dULoB; }
    public void setULoB(float dULoB) { this.dULoB = dULoB; }
    public float getCalB() { return dCalB; }
    public void setCalB(float dCalB) { this.dCalB = dCalB; }
    public float getUAlm() { return dUAlm; }
    public void setUAlm(float dUAlm) { this.dUAlm = dUAlm; }
    public int getUnd() { return iUnd; }
    public void setUnd(int iUnd) { this.iUnd = iUnd; }
    public float getCANAlm() { return dCANAlm; }
    public void setCANAlm(float dCANAlm) { this.dCANAlm = dCANAlm; }
    public float getCANBas() { return dCANBas; }
    public void setCANBas(float dCANBas) { this.dCANBas = dCANBas; }
    public float getCANLog() { return dCANLog; }
    public void setCANLog(float dCANLog) { this.dCANLog = dCANLog; }
    public float getCANCom() { return dCANCom; }
    public void setCANCom(float dCANCom) { this.dCANCom = dCANCom; }
    public float getCANCsm() { return dCANCsm; }
    public void setCANCsm(float dCANCsm) { this.dCANCsm = dCANCsm; }
    public float getCan() { return dCan; }
    public void setCan(float dCan) { this.dCan = dCan; }
    /**
     * The packaging accessors follow the same Cod, Prs, Tar, TaV, Can order as the field groups,
     * repeated for Alm, Bas, Log, Com, Csm and Pes.
     */
    public String getEnvAlmCod() { return cEnvAlmCod; }
    public void setEnvAlmCod(String cEnvAlmCod) { this.cEnvAlmCod = cEnvAlmCod; }
    public int getEnvAlmPrs() { return iEnvAlmPrs; }
    public void setEnvAlmPrs(int iEnvAlmPrs) { this.iEnvAlmPrs = iEnvAlmPrs; }
    public float getEnvAlmTar() { return dEnvAlmTar; }
    public void setEnvAlmTar(float dEnvAlmTar) { this.dEnvAlmTar = dEnvAlmTar; }
    public String getEnvAlmTaV() { return cEnvAlmTaV; }
    public void setEnvAlmTaV(String cEnvAlmTaV) { this.cEnvAlmTaV = cEnvAlmTaV; }
    public float getEnvAlmCan() { return dEnvAlmCan; }
    public void setEnvAlmCan(float dEnvAlmCan) { this.dEnvAlmCan = dEnvAlmCan; }
    public String getEnvBasCod() { return cEnvBasCod; }
    public void setEnvBasCod(String cEnvBasCod) { this.cEnvBasCod = cEnvBasCod; }
    public int getEnvBasPrs() { return iEnvBasPrs; }
    public void setEnvBasPrs(int iEnvBasPrs) { this.iEnvBasPrs = iEnvBasPrs; }
    public float getEnvBasTar() { return dEnvBasTar; }
    public void setEnvBasTar(float dEnvBasTar) { this.dEnvBasTar = dEnvBasTar; }
    public String getEnvBasTaV() { return cEnvBasTaV; }
    public void setEnvBasTaV(String cEnvBasTaV) { this.cEnvBasTaV = cEnvBasTaV; }
    public float getEnvBasCan() { return dEnvBasCan; }
    public void setEnvBasCan(float dEnvBasCan) { this.dEnvBasCan = dEnvBasCan; }
    public String getEnvLogCod() { return cEnvLogCod; }
    public void setEnvLogCod(String cEnvLogCod) { this.cEnvLogCod = cEnvLogCod; }
    public int getEnvLogPrs() { return iEnvLogPrs; }
    public void setEnvLogPrs(int iEnvLogPrs) { this.iEnvLogPrs = iEnvLogPrs; }
    public float getEnvLogTar() { return dEnvLogTar; }
    public void setEnvLogTar(float dEnvLogTar) { this.dEnvLogTar = dEnvLogTar; }
    public String getEnvLogTaV() { return cEnvLogTaV; }
    public void setEnvLogTaV(String cEnvLogTaV) { this.cEnvLogTaV = cEnvLogTaV; }
    public float getEnvLogCan() { return dEnvLogCan; }
    public void setEnvLogCan(float dEnvLogCan) { this.dEnvLogCan = dEnvLogCan; }
    public String getEnvComCod() { return cEnvComCod; }
    public void setEnvComCod(String cEnvComCod) { this.cEnvComCod = cEnvComCod; }
    public int getEnvComPrs() { return iEnvComPrs; }
    public void setEnvComPrs(int iEnvComPrs) { this.iEnvComPrs = iEnvComPrs; }
    public float getEnvComTar() { return dEnvComTar; }
    public void setEnvComTar(float dEnvComTar) { this.dEnvComTar = dEnvComTar; }
    public String getEnvComTaV() { return cEnvComTaV; }
    public void setEnvComTaV(String cEnvComTaV) { this.cEnvComTaV = cEnvComTaV; }
    public float getEnvComCan() { return dEnvComCan; }
    public void setEnvComCan(float dEnvComCan) { this.dEnvComCan = dEnvComCan; }
    public String getEnvCsmCod() { return cEnvCsmCod; }
    public void setEnvCsmCod(String cEnvCsmCod) { this.cEnvCsmCod = cEnvCsmCod; }
    public int getEnvCsmPrs() { return iEnvCsmPrs; }
    public void setEnvCsmPrs(int iEnvCsmPrs) { this.iEnvCsmPrs = iEnvCsmPrs; }
    public float getEnvCsmTar() { return dEnvCsmTar; }
    public void setEnvCsmTar(float dEnvCsmTar) { this.dEnvCsmTar = dEnvCsmTar; }
    public String getEnvCsmTaV() { return cEnvCsmTaV; }
    public void setEnvCsmTaV(String cEnvCsmTaV) { this.cEnvCsmTaV = cEnvCsmTaV; }
    public float getEnvCsmCan() { return dEnvCsmCan; }
    public void setEnvCsmCan(float dEnvCsmCan) { this.dEnvCsmCan = dEnvCsmCan; }
    public String getEnvPesCod() { return cEnvPesCod; }
    public void setEnvPesCod(String cEnvPesCod) { this.cEnvPesCod = cEnvPesCod; }
    public int getEnvPesPrs() { return iEnvPesPrs; }
    public void setEnvPesPrs(int iEnvPesPrs) { this.iEnvPesPrs = iEnvPesPrs; }
    public float getEnvPesTar() { return dEnvPesTar; }
    public void setEnvPesTar(float dEnvPesTar) { this.dEnvPesTar = dEnvPesTar;  }
    public String getEnvPesTaV() { return cEnvPesTaV; }
    public void setEnvPesTaV(String cEnvPesTaV) { this.cEnvPesTaV = cEnvPesTaV; }
    public float getEnvPesCan() { return dEnvPesCan; }
    public void setEnvPesCan(float dEnvPesCan) { this.dEnvPesCan = dEnvPesCan; }
    public float getTara() { return dTara; }
    public void setTara(float dTara) { this.dTara = dTara; }
    public float getPrecio() { return dPrecio; }
    public void setPrecio(float dPrecio) { this.dPrecio = dPrecio; }
    public String getTDto() { return cTDto; }
    public void setTDto(String cTDto) { this.cTDto = cTDto; }
    public float getDto() { return dDto; }
    public void setDto(float dDto) { this.dDto = dDto; }
    public String getDtoPP() { return cDtoPP; }
    public void setDtoPP(String cDtoPP) { this.cDtoPP = cDtoPP; }
    public float getIPV() { return dIPV; }
    public void setIPV(float dIPV) { this.dIPV = dIPV; }
    public int getGTR() { return iGTR; }
    public void setGTR(int iGTR) { this.iGTR = iGTR; }
    public int getTR() { return iTR; }
    public void setTR(int iTR) { this.iTR = iTR; }
    public float getITR() { return dITR; }
    public void setITR(float dITR) { this.dITR = dITR; }
    public String getEsEnv() { return cEsEnv; }
    public void setEsEnv(String cEsEnv) { this.cEsEnv = cEsEnv; }
    public String getDep() { return cDep; }
    public void setDep(String cDep) { this.cDep = cDep; }
    /**
     * getFia reads the String cFia, not the float dFia; the float has its own getter, getFianza.
     */
    public String getFia() { return cFia; }
    public void setFia(String cFia) { this.cFia = cFia; }
    /**
     * Reads dFia, which setFia(float) writes, so this getter and that setter have different names.
     */
    public float getFianza() { return dFia; }
    /**
     * Java picks between the two setFia overloads by argument type. setFia(2) widens the int to
     * float and writes dFia as 2.0, setFia("x") writes cFia, and setFia(null) can only match the
     * String version, so it writes null to cFia.
     */
    public void setFia(float dFia) { this.dFia = dFia; }
    public float getPesAlm() { return dPesAlm; }
    public void setPesAlm(float dPesAlm) { this.dPesAlm = dPesAlm; }
    public float getPesLog() { return dPesLog; }
    public void setPesLog(float dPesLog) { this.dPesLog = dPesLog; }
    public float getPesCom() { return dPesCom; }
    public void setPesCom(float dPesCom) { this.dPesCom = dPesCom; }
    public float getPesCsm() { return dPesCsm; }
    public void setPesCsm(float dPesCsm) { this.dPesCsm = dPesCsm; }
    public float getVolAlm() { return dVolAlm; }
    public void setVolAlm(float dVolAlm) { this.dVolAlm = dVolAlm; }
    public float getVolLog() { return dVolLog; }
    public void setVolLog(float dVolLog) { this.dVolLog = dVolLog; }
    public float getVolCom() { return dVolCom; }
    public void setVolCom(float dVolCom) { this.dVolCom = dVolCom; }
    public float getVolCsm() { return dVolCsm; }
    public void setVolCsm(float dVolCsm) { this.dVolCsm = dVolCsm; }
    public int getProm() { return iProm; }
    public void setProm(int iProm) { this.iProm = iProm; }
    public String getRet() { return cRet; }
    public void setRet(String cRet) { this.cRet = cRet; }
    public String getCoE() { return cCoE; }
    public void setCoE(String cCoE) { this.cCoE = cCoE; }
    public String getCoECla() { return cCoECla; }
    public void setCoECla(String cCoECla) { this.cCoECla = cCoECla; }
    public int getCoETip() { return iCoETip; }
    public void setCoETip(int iCoETip) { this.iCoETip = iCoETip; }
    public float getCoEVal() { return dCoEVal; }
    public void setCoEVal(float dCoEVal) { this.dCoEVal = dCoEVal; }
    public int getCoEApli() { return iCoEApli; }
    public void setCoEApli(int iCoEApli) { this.iCoEApli = iCoEApli; }
    public float getCoEPreRES() { return dCoEPreRES; }
    public void setCoEPreRES(float dCoEPreRES) { this.dCoEPreRES = dCoEPreRES; }
    public String getCoETipRES() { return cCoETipRES; }
    public void setCoETipRES(String cCoETipRES) { this.cCoETipRES = cCoETipRES; }
    public float getCoEDtoRES() { return dCoEDtoRES; }
    public void setCoEDtoRES(float dCoEDtoRES) { this.dCoEDtoRES = dCoEDtoRES; }
    public float getCoEPreAJU() { return dCoEPreAJU; }
    public void setCoEPreAJU(float dCoEPreAJU) { this.dCoEPreAJU = dCoEPreAJU; }
    public String getCoELab() { return cCoELab; }
    public void setCoELab(String cCoELab) { this.cCoELab = cCoELab; }
    public String getOfe() { return cOfe; }
    public void setOfe(String cOfe) { this.cOfe = cOfe; }
    public String getOfeCla() { return cOfeCla; }
    public void setOfeCla(String cOfeCla) { this.cOfeCla = cOfeCla; }
    public int getOfeTip() { return iOfeTip; }
    public void setOfeTip(int iOfeTip) { this.iOfeTip = iOfeTip; }
    public float getOfeValor() { return dOfeValor; }
    public void setOfeValor(float dOfeValor) { this.dOfeValor = dOfeValor; }
    public float getOfeAdi() { return dOfeAdi; }
    public void setOfeAdi(float dOfeAdi) { this.dOfeAdi = dOfeAdi; }
    public int getOfeApli() { return iOfeApli; }
    public void setOfeApli(int iOfeApli) { this.iOfeApli = iOfeApli; }
    public float getOfePreRES() { return dOfePreRES; }
    public void setOfePreRES(float dOfePreRES) { this.dOfePreRES = dOfePreRES; }
    public String getOfeTipRES() { return cOfeTipRES; }
    public void setOfeTipRES(String cOfeTipRES) { this.cOfeTipRES = cOfeTipRES; }
    public float getOfeDtoRES() { return dOfeDtoRES; }
    public void setOfeDtoRES(float dOfeDtoRES) { this.dOfeDtoRES = dOfeDtoRES; }
    public String getOfeLabel() { return cOfeLabel; }
    public void setOfeLabel(String cOfeLabel) {  this.cOfeLabel = cOfeLabel;}
    public String getPrE() { return cPrE; }
    public void setPrE(String cPrE) { this.cPrE = cPrE; }
    public String getPrECla() { return cPrECla; }
    public void setPrECla(String cPrECla) { this.cPrECla = cPrECla; }
    public int getPrETipo() { return iPrETipo; }
    public void setPrETipo(int iPrETipo) { this.iPrETipo = iPrETipo; }
    public float getPrEVal() { return dPrEVal; }
    public void setPrEVal(float dPrEVal) { this.dPrEVal = dPrEVal; }
    public float getPrEAdi() { return dPrEAdi; }
    public void setPrEAdi(float dPrEAdi) { this.dPrEAdi = dPrEAdi; }
    public String getTrz() { return cTrz; }
    public void setTrz(String cTrz) { this.cTrz = cTrz; }
    public String getRecu() { return cRecu; }
    public void setRecu(String cRecu) { this.cRecu = cRecu; }
    public String getForNum() { return cForNum; }
    public void setForNum(String cForNum) { this.cForNum = cForNum; }
    public float getPrTarifa() { return dPrTarifa; }
    public void setPrTarifa(float dPrTarifa) { this.dPrTarifa = dPrTarifa; }
    public String getInci() { return cInci; }
    public void setInci(String cInci) { this.cInci = cInci; }
    public String getUltVta() { return cUltVta; }
    public void setUltVta(String cUltVta) { this.cUltVta = cUltVta; }
    public float getUndCan() { return dUndCan; }
    public void setUndCan(float dUndCan) { this.dUndCan = dUndCan; }
    public float getUndTol() { return dUndTol; }
    public void setUndTol(float dUndTol) { this.dUndTol = dUndTol; }
    public float getTamU() { return dTamU; }
    public void setTamU(float dTamU) { this.dTamU = dTamU; }
    public float getTamC() { return dTamC; }
    public void setTamC(float dTamC) { this.dTamC = dTamC; }
    public float getPrAju() { return dPrAju; }
    public void setPrAju(float dPrAju) { this.dPrAju = dPrAju; }
    public String getTeleventa() { return cTeleventa; }
    public void setTeleventa(String cTeleventa) { this.cTeleventa = cTeleventa; }
    public String getClaveLP() { return cClaveLP; }
    public void setClaveLP(String cClaveLP) { this.cClaveLP = cClaveLP; }
    public String getQuinL() { return cQuinL; }
    public void setQuinL(String cQuinL) { this.cQuinL = cQuinL; }
    public String getHRL() { return cHRL; }
    public void setHRL(String cHRL) { this.cHRL = cHRL; }
    public String getSubv() { return cSubv; }
    public void setSubv(String cSubv) { this.cSubv = cSubv; }
    public String getGesAC() { return cGesAC; }
    public void setGesAC(String cGesAC) { this.cGesAC = cGesAC; }
    public float getImpu1() { return dImpu1; }
    public void setImpu1(float dImpu1) { this.dImpu1 = dImpu1; }
    public float getImpu2() { return dImpu2; }
    public void setImpu2(float dImpu2) { this.dImpu2 = dImpu2; }
    public float getImpu3() { return dImpu3; }
    public void setImpu3(float dImpu3) { this.dImpu3 = dImpu3; }
    public float getImpu4() { return dImpu4; }
    public void setImpu4(float dImpu4) { this.dImpu4 = dImpu4; }
    public float getImpu5() { return dImpu5; }
    public void setImpu5(float dImpu5) { this.dImpu5 = dImpu5; }
    public float getImpu6() { return dImpu6; }
    public void setImpu6(float dImpu6) { this.dImpu6 = dImpu6; }
    public String getImagen() { return cImagen; }
    public void setImagen(String cImagen) { this.cImagen = cImagen; }
    /**
     * The four iDeci counts are only stored; nothing in this class rounds a quantity, price,
     * discount or other value with them.
     */
    public int getDeciCan() { return iDeciCan; }
    public void setDeciCan(int iDeciCan) { this.iDeciCan = iDeciCan; }
    public int getDeciPre() { return iDeciPre;}
    public void setDeciPre(int iDeciPre) { this.iDeciPre = iDeciPre; }
    public int getDeciDto() { return iDeciDto; }
    public void setDeciDto(int iDeciDto) { this.iDeciDto = iDeciDto; }
    public int getDeciPv() { return iDeciPv; }
    public void setDeciPv(int iDeciPv) { this.iDeciPv = iDeciPv; }
    /**
     * From here the accessors keep the field's type prefix, unlike those above: getdArtUndCsm
     * reads dArtUndCsm and getcArtAgAlm reads cArtAgAlm. Under the JavaBeans naming rules the
     * property name becomes dArtUndCsm, whereas getUCom gives the property UCom, since its first
     * two letters are both uppercase.
     */
    public float getdArtUndCsm() { return dArtUndCsm; }
    public void setdArtUndCsm(float dArtUndCsm) { this.dArtUndCsm = dArtUndCsm; }
    public String getcArtAgAlm() { return cArtAgAlm; }
    public void setcArtAgAlm(String cArtAgAlm) { this.cArtAgAlm = cArtAgAlm; }
    public String getcArtAgBas() { return cArtAgBas;}
    public void setcArtAgBas(String cArtAgBas) { this.cArtAgBas = cArtAgBas; }
    public String getcArtAgLog() { return cArtAgLog;}
    public void setcArtAgLog(String cArtAgLog) { this.cArtAgLog = cArtAgLog;}
    public String getcArtAgCom() { return cArtAgCom; }
    public void setcArtAgCom(String cArtAgCom) { this.cArtAgCom = cArtAgCom; }
    public String getcArtAgCsm() {  return cArtAgCsm;}
    public void setcArtAgCsm(String cArtAgCsm) { this.cArtAgCsm = cArtAgCsm;}
    /**
     * Uses the boolean is-form, so under JavaBeans naming the property is rojo.
     */
    public boolean isRojo() {  return lRojo; }
    public void setRojo(boolean lRojo) { this.lRojo = lRojo; }
    public String getDesc1() { return cDesc1;}
    public void setDesc1(String cDesc1) { this.cDesc1 = cDesc1; }
    /**
     * These five accessor pairs cover the fields that only the constructor at 153 fills; on
     * objects built any other way they return null or 0 until set.
     */
    public String getcNomFis() {  return cNomFis;}
	public void setcNomFis(String cNomFis) {  this.cNomFis = cNomFis;}
	public String getcNomCom() {  return cNomCom; }
	public void setcNomCom(String cNomCom) { this.cNomCom = cNomCom; }
	public String getcCod() { return cCod;}
	public void setcCod(String cCod) { this.cCod = cCod;  }
	public int getiDe() { return iDe;}
	public void setiDe(int iDe) { this.iDe = iDe;}
	public String getcDirEnt() { return cDirEnt;  }
	public void setcDirEnt(String cDirEnt) { this.cDirEnt = cDirEnt; }
	/**
	 * Reading and writing through this pair is the only way cPrEApliFra gets a value.
	 */
	public String getcPrEApliFra() {return cPrEApliFra; }
	public void setcPrEApliFra(String cPrEApliFra) {this.cPrEApliFra = cPrEApliFra; }
	
	/**
	 * iTieneProm is separate from iProm: the constructor at 153 fills only iTieneProm, and the
	 * constructors at 56, 87 and 177 fill only iProm.
	 */
	public int getiTieneProm() { return iTieneProm; }
	public void setiTieneProm(int iTieneProm) {	this.iTieneProm = iTieneProm; }
	public String getcTipoIVa() { return cTipoIVa; }
	public void setcTipoIVa(String cTipoIVa) { this.cTipoIVa = cTipoIVa; }
	/**
	 * Returns 0 unless the object came from the constructor at 177 or setdPreCoste was called.
	 */
	public float getdPreCoste() { return dPreCoste; }
	public void setdPreCoste(float dPreCoste) {this.dPreCoste = dPreCoste; }
	
	
	/**
	 * The accessor names add Fc to the field name, so under JavaBeans naming they expose the
	 * properties fcClasesART and fcClaveAP rather than cClasesART and cClaveAP.
	 */
	public String getFcClasesART() { return cClasesART; }
	public void setFcClasesART(String cClasesART) { this.cClasesART = cClasesART;  }
	public String getFcClaveAP() {return cClaveAP;  }
	public void setFcClaveAP(String cClaveAP) {this.cClaveAP = cClaveAP; }
	/**
	 * On objects built with the default constructor or the constructors at 174 and 177, this
	 * returns the initializer's 0 until set.
	 */
	public float getdPrEExterna() {  return dPrEExterna;}
	public void setdPrEExterna(float dPrEExterna) {this.dPrEExterna = dPrEExterna;  }
	public String getcPrERefeEsta() { return cPrERefeEsta; }
	public void setcPrERefeEsta(String cPrERefeEsta) {this.cPrERefeEsta = cPrERefeEsta; }
	/**
	 * Set by the constructors at 56, 87 and 153; objects from the other three constructors return
	 * 0 until setiReserva is called.
	 */
	public int getiReserva() {	return iReserva; }
	public void setiReserva(int iReserva) {	this.iReserva = iReserva;	}
	
}
