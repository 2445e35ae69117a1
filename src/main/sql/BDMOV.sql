-- Base tables of the BDMOV<lic><emi><emp><del>.db database the office server sends over FTP.
-- The app never creates them (GestorBD.onCreate is empty); FrmStart.ComprobarVersion adds the
-- later tables and columns. Columns are in the order the Gestor* classes read them by index.
-- Where the code reads an office table by position past its base columns (GENERAL, AGENTES,
-- ARTICULOS, KITS, NECLIENTES, PROMEXT), the columns ComprobarVersion ADDs are here already, in the
-- order it adds them, so that rows built from this file carry them; its ADDs then fail (duplicate
-- column, ignored).

-- GENERAL: the start screen compares fcVersion with the app's version and characters 30-39 of
-- fcGenVar2 with the server version.
CREATE TABLE GENERAL(
  fiGenCod int,
  fiGenAge int,
  fiGenVen int,
  fiGenVeh int,
  fiGenEje int,
  fiGenDeciPre int,
  fiGenDeciCan int,
  fiGenDeciMul int,
  fcGenVerde nvarchar(50),
  fcGenResiduos nvarchar(50),
  fcGenEnvases nvarchar(50),
  fcGenServidor nvarchar(50),
  fcGenRemota nvarchar(50),
  fcGenSelCli nvarchar(50),
  fiGenDias int,
  fiGenFTP1Port int,
  fcGenFTP1Uss nvarchar(50),
  fcGenFTP1Pass nvarchar(50),
  fiGenFTP2Port int,
  fcGenFTP2Uss nvarchar(50),
  fcGenFTP2Pass nvarchar(50),
  fcGenImg nvarchar(50),
  fcGenPV nvarchar(50),
  fcGenPD nvarchar(50),
  fcGenAV nvarchar(50),
  fcGenAD nvarchar(50),
  fcGenFV nvarchar(50),
  fcGenFD nvarchar(50),
  fcGenNV nvarchar(50),
  fcGenND nvarchar(50),
  fiGenReca int,
  fiGenLiqui int,
  fcGenNomFiscal nvarchar(50),
  fcGenNomComer nvarchar(50),
  fcGenFun nvarchar(50),
  fiGenTivaLog int,
  fiGenTivaFin int,
  fiGenTivaProm int,
  fiGenTivaGF int,
  fcGenMasPag nvarchar(50),
  fiGenDeciDto int,
  fiGenDeciPV int,
  fcGenGesDOS nvarchar(50),
  fiGenAlm int,
  fiGenAgePri int,
  fcGenF10I nvarchar(50),
  fcGenF10E nvarchar(50),
  fcGenPrEx nvarchar(50),
  fcGenPrDef nvarchar(50),
  fcGenDtoMenVta nvarchar(50),
  fcGenTrzObli nvarchar(50),
  fcGenTrzPedi nvarchar(50),
  fcVersion nvarchar(50),
  fiGenRegi int,
  fdGenKm float,
  fdGenMaxEfe float,
  fcGenPlus nvarchar(50),
  fcFecWork nvarchar(50),
  fcGenRutero nvarchar(50),
  fcGenManual nvarchar(50),
  fcGenVisita nvarchar(50),
  fcYaCli nvarchar(50),
  fiYaDE int,
  fiPosRuta int,
  fiPosOrden int,
  fiPosDia int,
  fiPosInd int,
  fiAgAlm int,
  fiAgBas int,
  fiAgLog int,
  fiAgCom int,
  fiAgCsm int,
  fiAgFra int,
  fcGenVarios nvarchar(20),
  fiGenCopias int,
  fdGenRenta float,
  fcGenVar2 nvarchar(50)
);

CREATE TABLE AGENTES(
  fiAgeCod int,
  fcAgeNom nvarchar(50),
  fcAgeCat nvarchar(50),
  fcAgeCla nvarchar(50),
  fcAgePED nvarchar(50),
  fcAgeFAC nvarchar(50),
  fcAgeCOB nvarchar(50),
  fcAgeREC nvarchar(50),
  fcAgeNE nvarchar(50),
  fcAgeFUN nvarchar(50),
  fcAgeCAM nvarchar(50),
  fcAgeTarMin nvarchar(50),
  fcAgePreMin nvarchar(50),
  fiAgeDayVta int,
  fiAgeDayNE int,
  fcAgeRie nvarchar(50),
  fcAgeEXI nvarchar(50),
  fcAgeSRCD nvarchar(50),
  fiAgeDaySRCD int,
  fiAgeDaySRCDNE int,
  fcAgeCli nvarchar(50),
  fcAgeArt nvarchar(50),
  fiAgeEnvDoc int,
  fcAgeEnvOb nvarchar(50),
  fiAgeCopDoc int,
  fcAgeCopOb nvarchar(50),
  fdAgeCliUn float,
  fcAgeEmail nvarchar(50),
  fcAgeUss nvarchar(50),
  fcAgePass nvarchar(50),
  fcAgeIMP nvarchar(50),
  fcAgeLIN nvarchar(50),
  fiAgeImpresora int,
  fdAgeMaxDos float,
  fiAgeLin int,
  fiAgeTime1 int,
  fiAgeTime2 int,
  fiAgeCentro int,
  fiAgeSecc int,
  fcAgeRota nvarchar(50),
  fcAgeAgru nvarchar(50),
  fcAgePri nvarchar(50),
  fcAgeCop nvarchar(50),
  fcAgeVar nvarchar(50),
  fdAgeMinPed float,
  fcAgeVarWS nvarchar(100)
);

CREATE TABLE ARTICULOS(
  fiArt_Ind int,
  fcArtCodigo nvarchar(50),
  fiArtPrese int,
  fcArtDes nvarchar(50),
  fcArtRes nvarchar(50),
  fiArtFam int,
  fiArtSubf int,
  fiArtDiv int,
  fiArtGru int,
  fiArtFab int,
  fiArtMar int,
  fiArtSecc int,
  fcArtTipArt nvarchar(50),
  fiArtTiva int,
  fdArtTar1 float,
  fdArtTar2 float,
  fdArtTar3 float,
  fdArtTar4 float,
  fdArtTar5 float,
  fdArtTar6 float,
  fcArtDto1 nvarchar(50),
  fcArtDto2 nvarchar(50),
  fcArtDto3 nvarchar(50),
  fcArtDto4 nvarchar(50),
  fcArtDto5 nvarchar(50),
  fcArtDto6 nvarchar(50),
  fcArtSwD nvarchar(50),
  fcArtTrz nvarchar(50),
  fcArtRapp nvarchar(50),
  fcArtDtopp nvarchar(50),
  fdArtFi float,
  fdArtPV float,
  fiArtGruTR int,
  fdArtPesAp float,
  fdArtTol float,
  fdArtMult float,
  fdArtUndCsm float,
  fdArtUndCom float,
  fdArtUndLog float,
  fdArtUndAlm float,
  fdArtSumPes float,
  fdArtSumVol float,
  fdArtSumLar float,
  fdArtSumAnc float,
  fdArtSumAlt float,
  fdArtComPes float,
  fdArtComVol float,
  fdArtComLar float,
  fdArtComAnc float,
  fdArtComAlt float,
  fdArtLogPes float,
  fdArtLogVol float,
  fdArtLogLar float,
  fdArtLogAnc float,
  fdArtLogAlt float,
  fdArtAlmPes float,
  fdArtAlmVol float,
  fdArtAlmLar float,
  fdArtAlmAnc float,
  fdArtAlmAlt float,
  fdArtAlmBase float,
  fdArtLogBase float,
  fcArtDOS nvarchar(50),
  fcArtGesUnd nvarchar(50),
  fcArtMed nvarchar(50),
  fcArtMaxUV nvarchar(50),
  fdArtSumTam float,
  fcArtSelEAlm nvarchar(50),
  fcArtEAlm nvarchar(50),
  fiArtPreEAlm int,
  fdArtCanEAlm float,
  fcArtSelEBas nvarchar(50),
  fcArtEBas nvarchar(50),
  fiArtPreEBas int,
  fdArtCanEBas float,
  fcArtSelELog nvarchar(50),
  fcArtELog nvarchar(50),
  fiArtPreELog int,
  fdArtCanELog float,
  fcArtSelECom nvarchar(50),
  fcArtECom nvarchar(50),
  fiArtPreECom int,
  fdArtCanECom float,
  fcArtSelECsm nvarchar(50),
  fcArtECsm nvarchar(50),
  fiArtPreECsm int,
  fdArtCanECsm float,
  fcArtSelEPes nvarchar(50),
  fcArtEPes nvarchar(50),
  fiArtPreEPes int,
  fdArtCanEPes float,
  fdArtTara float,
  fcArtVarTara nvarchar(50),
  fcArtUndComF nvarchar(50),
  fcArtSiCE nvarchar(50),
  fcArtSiOfe nvarchar(50),
  fcArtImagen nvarchar(50),
  fdArtEnvAlmTar float,
  fcArtEnvAlmTav nvarchar(50),
  fdArtEnvBasTar float,
  fcArtEnvBasTav nvarchar(50),
  fdArtEnvLogTar float,
  fcArtEnvLogTav nvarchar(50),
  fdArtEnvComTar float,
  fcArtEnvComTav nvarchar(50),
  fdArtEnvCsmTar float,
  fcArtEnvCsmTav nvarchar(50),
  fdArtEnvPesTar float,
  fcArtEnvPesTav nvarchar(50),
  fiArtSituacion int,
  fiArtAgAlm int,
  fiArtAgBas int,
  fiArtAgLog int,
  fiArtAgCom int,
  fiArtAgCsM int,
  fiArtAgFra int,
  fcArtSiCata nvarchar(1),
  fiArtMinVta int,
  fcArtGrefu nvarchar(1),
  fdArtundConPorciones float,
  fcArtVArios nvarchar(20),
  fcArtTipoIva nvarchar(40),
  fdArtRentabilidad float,
  fcArtUbica nvarchar(20)
);

CREATE TABLE CLIENTES(
  fiCli_Ind int,
  fcCliCod nvarchar(50),
  fiCliDE int,
  fcCliNomFis nvarchar(50),
  fcCliNomCom nvarchar(50),
  fcCliPers nvarchar(50),
  fcCliCif nvarchar(50),
  fcCliSig nvarchar(50),
  fcCliNum nvarchar(50),
  fcCliDom nvarchar(50),
  fcCliCodPos nvarchar(50),
  fcCliPob nvarchar(50),
  fcCliProv nvarchar(50),
  fcCliPed nvarchar(50),
  fiCliTar int,
  fiCliZon int,
  fiCliEstab int,
  fiCliCan int,
  fiCliFide int,
  fcCliTplg nvarchar(50),
  fiCliTipo int,
  fiCliFPag int,
  fdCliDto float,
  fdCliDtoDOS float,
  fcCliTf1 nvarchar(50),
  fcCliTlf2 nvarchar(50),
  fiCliTipFac int,
  fiCliDPag1 int,
  fiCliDPag2 int,
  fiCliDPag3 int,
  fcCliVarSW nvarchar(50),
  fdCliFin float,
  fdCliFinDOS float,
  fiCliRegimen int,
  fiCliTabNego int,
  fiCliAgencia int,
  fcCliRieCero nvarchar(50),
  fdCliRiesgo float,
  fdCliRiesAcum float,
  fiCliMaxDias int,
  fiCliMaxDoc int,
  fiCliMaxDocDOS int,
  fdCliMaxImp float,
  fiRieDocAcum int,
  fcRieAutCla nvarchar(50),
  fcRieDeFec nvarchar(50),
  fcRieHaFec nvarchar(50),
  fcCliSitu nvarchar(50),
  fiCliTabSuge int,
  fcCliPromInt nvarchar(50),
  fdRieSal float,
  fdRieAlb float,
  fdRieRec float,
  fdRiePed float,
  fdRieD float,
  fdRieDAlb float,
  fdRieDPed float,
  fdRiePCD float,
  fdGPSLatFis float,
  fdGPSLonFis float,
  fdGPSLatPos float,
  fdGPSLonPos float,
  fdGPSLatEnt float,
  fdGPSLonEnt float
);

CREATE TABLE AGRUPACIONES(
  fiAgrCodigo int,
  fcAgrNombre nvarchar(50),
  fcAgrAbrev nvarchar(50)
);

CREATE TABLE ALMACEN(
  fiAlm_Ind int,
  fcAlmCod nvarchar(50),
  fiAlmPres int,
  fcAlmDOS nvarchar(50),
  fdAlmCan float,
  fdAlmUni float
);

CREATE TABLE ALMACENTRZ(
  fiTRZ_Ind int,
  fcTRZCodigo nvarchar(50),
  fiTrzPres int,
  fcTRZLote nvarchar(50),
  fcTRZFecCad nvarchar(50),
  fcTRZFecCon nvarchar(50),
  fcTRZFecEnv nvarchar(50),
  fcTRZFecFab nvarchar(50),
  fcTRZOtros nvarchar(50),
  fdTRZUnd float,
  fdTRZSinMulti float,
  fdTRZCanti float,
  fcTRZLoteInt nvarchar(50),
  fcTRZFecAlta nvarchar(50)
);

CREATE TABLE ALMAWW(
  fiWW_Ind int,
  fcWWCod nvarchar(50),
  fiWWPres int,
  fcWWDOS nvarchar(50),
  fdWWCan float,
  fdWWUni float
);

CREATE TABLE ALMAWWTRZ(
  fiWWTRZ_Ind int,
  fcWWTRZCodigo nvarchar(50),
  fiWWTrzPres int,
  fcWWTRZLote nvarchar(50),
  fcWWTRZFecCad nvarchar(50),
  fcWWTRZFecCon nvarchar(50),
  fcWWTRZFecEnv nvarchar(50),
  fcWWTRZFecFab nvarchar(50),
  fcWWTRZOtros nvarchar(50),
  fdWWTRZUnd float,
  fdWWTRZSinMulti float,
  fdWWTRZCanti float,
  fcWWTRZLoteInt nvarchar(50),
  fcWWTRZFecAlta nvarchar(50)
);

CREATE TABLE ARTIMG(
  fiArtImg_Ind int,
  fcArtImgCod nvarchar(50),
  fiArtImgPrese int,
  fiArtImgFam int,
  fiArtImgSubf int,
  fiArtImgDiv int,
  fcArtImgPredet nvarchar(50),
  fcArtImgFich nvarchar(50)
);

CREATE TABLE ARTITRZ(
  fiArtTRZ_Ind int,
  fcArtTRZCod nvarchar(50),
  fiArtTRZPres int,
  fcArtTRZObli nvarchar(50),
  fcArtTRZPide nvarchar(50),
  fiArtTRZTipoCla int,
  fiArtTRZOrdCla int
);

CREATE TABLE ARTTEC(
  fiArtImt_Ind int,
  fcArtImtCod nvarchar(50),
  fiArtImtPrese int,
  fiArtImtFam int,
  fiArtImtSubf int,
  fiArtImtDiv int,
  fcArtImtPredet nvarchar(50),
  fcArtImtFich nvarchar(50)
);

CREATE TABLE AUDITORIA(
  fiAudCodigo int,
  fcAudCliente nvarchar(50),
  fiAudDirecc int,
  fiAudRuta int,
  fiAudOrden int,
  fcAudDocu nvarchar(50),
  fcAudSer nvarchar(50),
  fiAudCen int,
  fiAudTer int,
  fdAudNum float,
  fiAudAge int,
  fcAudFecha nvarchar(50),
  fcAudHora nvarchar(50),
  fdAudImp float,
  fcAudCom nvarchar(50)
);

CREATE TABLE CENTROS(
  fiCenCentro int,
  fcCenDenominacion nvarchar(50)
);

CREATE TABLE CLAVEDTO(
  fdClaPorcentaje float,
  fcClaCodigo nvarchar(50)
);

CREATE TABLE COBROS(
  fiCob_Ind int,
  fcCobCod nvarchar(50),
  fiCobEje int,
  fcCobSer nvarchar(50),
  fiCobCen int,
  fiCobTer int,
  fdCobNum float,
  fiCobVto nvarchar(50),
  fcCobDocum int,
  fcCobDos nvarchar(50),
  fiCobAgente int,
  fcCobFea nvarchar(50),
  fdCobCobrado float,
  fdCobEfectivo float,
  fcCobFeV nvarchar(50),
  fcCobHora nvarchar(50),
  fdCobTotal float,
  fcCobPagare nvarchar(50),
  fcCobPagVto nvarchar(50),
  fdCobImpPag float,
  fcCobTip nvarchar(50)
);

CREATE TABLE CODBARR(
  fiBarr_Ind int,
  fcBarrCod nvarchar(50),
  fcBarrArt nvarchar(50),
  fiBarrPrese int,
  fcBarrTip nvarchar(50)
);

CREATE TABLE CONDIASIG(
  fiCondiNum int,
  fcCondiNom nvarchar(50),
  fiCondiNiv int,
  fcCondiCli nvarchar(50),
  fiCondiDE int,
  fiCondiZon int,
  fiCondiCan int,
  fiCondiEstab int,
  fiCondiRutRep int,
  fiCondiRutMov int,
  fiCondiAge int,
  fiCondiAgencia int,
  fcCondiTipologia nvarchar(50),
  fiCondiFide int,
  fiCondiVendedor int
);

CREATE TABLE CONDIEXC(
  fiCondiExcNum int,
  fcCondiExcClave nvarchar(50),
  fcCondiExcCodigo nvarchar(50),
  fiCondiExcDE int
);

CREATE TABLE CONDILIN(
  fiCondiLNum int,
  fiCondiLNiv int,
  fcCondiLArt nvarchar(50),
  fiCondiLPrese int,
  fiCondiLDiv int,
  fiCondiLFam int,
  fiCondiLSub int,
  fiCondiLGru int,
  fiCondiLSecc int,
  fiCondiLFab int,
  fiCondiLMar int,
  fcCondiLClave nvarchar(50),
  fcCondiLVal01 nvarchar(50),
  fcCondiLVal02 nvarchar(50),
  fcCondiLVal03 nvarchar(50),
  fcCondiLVal04 nvarchar(50),
  fcCondiLVal05 nvarchar(50),
  fcCondiLVal06 nvarchar(50),
  fcCondiLVal07 nvarchar(50),
  fcCondiLVal08 nvarchar(50),
  fcCondiLVal09 nvarchar(50),
  fcCondiLVal10 nvarchar(50),
  fcCondiLVal11 nvarchar(50),
  fcCondiLVal12 nvarchar(50),
  fcCondiLVal13 nvarchar(50),
  fcCondiLVal14 nvarchar(50),
  fcCondiLVal15 nvarchar(50),
  fcCondiLVal16 nvarchar(50),
  fcCondiLVal17 nvarchar(50),
  fcCondiLVal18 nvarchar(50),
  fcCondiLVal19 nvarchar(50),
  fcCondiLVal20 nvarchar(50),
  fcCondiLVal21 nvarchar(50),
  fcCondiLVal22 nvarchar(50),
  fcCondiLVal23 nvarchar(50),
  fcCondiLVal24 nvarchar(50),
  fcCondiLTip01 nvarchar(50),
  fcCondiLTip02 nvarchar(50),
  fcCondiLTip03 nvarchar(50),
  fcCondiLTip04 nvarchar(50),
  fcCondiLTip05 nvarchar(50),
  fcCondiLTip06 nvarchar(50),
  fcCondiLTip07 nvarchar(50),
  fcCondiLTip08 nvarchar(50),
  fcCondiLTip09 nvarchar(50),
  fcCondiLTip10 nvarchar(50),
  fcCondiLTip11 nvarchar(50),
  fcCondiLTip12 nvarchar(50)
);

CREATE TABLE CONDISLIN(
  fdCondiSVal float,
  fiCondiSTip int,
  fiCondiSNum int,
  fiCondiSNiv int,
  fcCondiSArt nvarchar(50),
  fiCondiSPrese int,
  fiCondiSGru int,
  fiCondiSFam int,
  fiCondiSSub int,
  fiCondiSDiv int,
  fiCondiSSecc int,
  fiCondiSFab int,
  fiCondiSMar int,
  fiCondiSPer int
);

CREATE TABLE DIVISIONES(
  fcInlNom nvarchar(50),
  fiDivCod int
);

CREATE TABLE ENTREGA(
  fiET_Ind int,
  fcETCod nvarchar(50),
  fiETDE int,
  fcETNom nvarchar(50),
  fcETSig nvarchar(50),
  fcETDom nvarchar(50),
  fcETNum nvarchar(50),
  fcETPos nvarchar(50),
  fcETIne nvarchar(50),
  fcETPob nvarchar(50),
  fcETPrv nvarchar(50),
  fcETPedania nvarchar(50),
  fcETTlf1 nvarchar(50),
  fcETTlf2 nvarchar(50),
  fcETEmail nvarchar(50)
);

CREATE TABLE ESTCLI(
  fiEstCli_Ind int,
  fcEstCli nvarchar(50),
  fiEstDE int,
  fcEstFecha nvarchar(50),
  fiEstFam int,
  fiEstSubf int,
  fcEstArt nvarchar(50),
  fiEstPre int,
  fcEstDocum nvarchar(50),
  fiEstLin int,
  fiEstSubl int,
  fdEstCan float,
  fdEstPrec float,
  fcEstTipDto nvarchar(50),
  fdEstDto float,
  fiEstUni int,
  fdEstAlm float,
  fdEstBas float,
  fdEstLog float,
  fdEstCom float,
  fdEstCsm float,
  fcEstCom nvarchar(50),
  fdEstNeto float,
  fiEstAge int,
  fcEstDOS nvarchar(50)
);

CREATE TABLE FABRICANTES(
  fiFabCodigo int,
  fcFabNombre nvarchar(50)
);

CREATE TABLE FAMILIAS(
  fiFamCod int,
  fiFamDiv int,
  fcFamNom nvarchar(50)
);

CREATE TABLE FICHACAB(
  fcChacCli nvarchar(50),
  fiChacDE int,
  fcChacDia nvarchar(50)
);

CREATE TABLE FORPAGO(
  fiFopCodigo int,
  fcFopNombre nvarchar(50),
  fiFopRecibos int,
  fiFopDias1Vto int,
  fiFopDiasCad int,
  fcFopRigu nvarchar(50)
);

CREATE TABLE GRUPOS(
  fiGruCodigo int,
  fcGruNombre nvarchar(50)
);

CREATE TABLE GRUPOSTR(
  fiGTRGrupo int,
  fcGNombre nvarchar(50),
  fcGTipo nvarchar(50),
  fdGImporte float
);

CREATE TABLE INCIDENCIAS(
  fiIncCod int,
  fcIncNombre nvarchar(50),
  fcIncTipo nvarchar(50),
  fcIncSigno nvarchar(50),
  fcIncAuto nvarchar(50)
);

CREATE TABLE INCILIN(
  fcInlNom nvarchar(50),
  fiInlCod int
);

CREATE TABLE KITS(
  fiKts_Ind int,
  fcKtsArticulo nvarchar(50),
  fiKtsPresentacion int,
  fcKtsComArticulo nvarchar(50),
  fiKtsComPresentacion int,
  fdKtsCanLogisticas float,
  fdKtsCanComerciales float,
  fdKtsCanConsumo float,
  fdKtsCantidad float,
  fcKtsTexto nvarchar(20)
);

CREATE TABLE LOTESCLIAP(
  fiLPPNum int,
  fcLPPCli nvarchar(50),
  fiLPPDE int,
  fdLPPAplicado float
);

CREATE TABLE LOTESPROM(
  fiLPNum int,
  fcLPNom nvarchar(50),
  fcLPFec nvarchar(50),
  ffLPFeIni nvarchar(50),
  ffLPFeFin nvarchar(50),
  fdLPCanMax float,
  fdLPNumCli float,
  fcLPCanExt nvarchar(50),
  fcLPFeGrab nvarchar(50),
  fdLPApli float
);

CREATE TABLE LOTESPROMA(
  fiLPANum int,
  fcLPACodigo nvarchar(50),
  fiLPAPres int,
  fdLPACanLog float,
  fdLPACanCom float,
  fdLPACanCsm float,
  fdLPACan float,
  fcLPATipo nvarchar(50),
  fdLPAValor float
);

CREATE TABLE LOTESPROMC(
  fiLPCNum int,
  fcLPCCli nvarchar(50),
  fiLPCDE int,
  fiLPCTip int,
  fiLPCZon int,
  fiLPCCan int,
  fiLPCEst int,
  fiLPCRepa int,
  fiLPCMov int,
  fiLPCFid int,
  fcLPCTipologia nvarchar(50),
  fiLPCAge int,
  fiLPCAgencia int
);

CREATE TABLE LOTESPROMCLIEXC(
  fiLPXNum int,
  fcLPXCli nvarchar(50),
  fiLPXDE int,
  fiLPXTip int,
  fiLPXZon int,
  fiLPXCan int,
  fiLPXEst int,
  fiLPXRepa int,
  fiLPXMov int,
  fiLPXFid int,
  fcLPXTipologia nvarchar(50),
  fiLPXAge int,
  fiLPXAgencia int,
  fcLPXCliex nvarchar(50),
  fiLPXDEex int
);

CREATE TABLE MARCAS(
  fiMarCodigo int,
  fcMarDescripcion nvarchar(50)
);

CREATE TABLE MENSAJES(
  fcMenCodigo nvarchar(50),
  fiMenDirecc int,
  fcMensaje nvarchar(50)
);

CREATE TABLE NEARTICULOS(
  fcNEArtProv nvarchar(50),
  fcNEArtCod nvarchar(50),
  fiNEArtPres int
);

CREATE TABLE NECLIENTES(
  fiNCli_Ind int,
  fcNECliProv nvarchar(50),
  fcNECliCod nvarchar(50),
  fiNECliDir int,
  fcNCodOrigen nvarchar(50),
  fcNCodProv nvarchar(50),
  fcNAlbaran nvarchar(50),
  fcNPedido nvarchar(50),
  fcNImpValorada nvarchar(50),
  fiNECliTabNeg int,
  fcNECliPedidoObli nvarchar(1),
  fcNECliPedFecha nvarchar(1),
  fcNECliPedFechaObli nvarchar(1)
);

CREATE TABLE NEGOEXC(
  fcNegExcClave nvarchar(50),
  fcNegExcCodigo nvarchar(50),
  fiNegExcDE int
);

CREATE TABLE NEGOLIN(
  fiNegNum int,
  fiNegNiv int,
  fcNegArt nvarchar(50),
  fiNegPres int,
  fiNegGru int,
  fiNegFam int,
  fiNegSub int,
  fiNegDiv int,
  fiNegSecc int,
  fiNegFab int,
  fiNegMar int,
  fcNegClave nvarchar(50)
);

CREATE TABLE NEWCLI(
  fcNCliPob nvarchar(50)
);

CREATE TABLE NOMALMACENES(
  fiNalAlmacen int,
  fcNalNombre nvarchar(50)
);

CREATE TABLE OFERTASEXC(
  fcOfeExcClave nvarchar(50),
  fcOfeExcCodigo nvarchar(50),
  fiOfeExcDE int
);

CREATE TABLE OFERTASTAB(
  fiOfeBNum int,
  fiOfeBApl int,
  fdOfeBCan1 float,
  fdOfeBCan2 float,
  fdOfeBCan3 float,
  fdOfeBCan4 float,
  fdOfeBCan5 float,
  fdOfeBCan6 float,
  fdOfeBCan7 float,
  fdOfeBCan8 float,
  fdOfeBCan9 float,
  fdOfeBCan10 float,
  fdOfeBPre1 float,
  fdOfeBPre2 float,
  fdOfeBPre3 float,
  fdOfeBPre4 float,
  fdOfeBPre5 float,
  fdOfeBPre6 float,
  fdOfeBPre7 float,
  fdOfeBPre8 float,
  fdOfeBPre9 float,
  fdOfeBPre10 float,
  fcOfeBTipo nvarchar(50)
);

CREATE TABLE OFETABPROCAN(
  fcOfeTClave nvarchar(50),
  fiOfeTApl int,
  fdOfeTCan1 float,
  fdOfeTCan2 float,
  fdOfeTCan3 float,
  fdOfeTCan4 float,
  fdOfeTCan5 float,
  fdOfeTCan6 float,
  fdOfeTCan7 float,
  fdOfeTCan8 float,
  fdOfeTCan9 float,
  fdOfeTCan10 float,
  fdOfeTAdi1 float,
  fdOfeTAdi2 float,
  fdOfeTAdi3 float,
  fdOfeTAdi4 float,
  fdOfeTAdi5 float,
  fdOfeTAdi6 float,
  fdOfeTAdi7 float,
  fdOfeTAdi8 float,
  fdOfeTAdi9 float,
  fdOfeTAdi10 float,
  fcOfeTTipo nvarchar(50)
);

CREATE TABLE ORDRUT(
  fiOrd_Ind int,
  fiOrdRuta int,
  fiOrdOrden int,
  fcOrdCli nvarchar(50),
  fiOrdDE int,
  fcOrdDias nvarchar(50),
  fcOrdFreq nvarchar(50),
  fcOrdDiaSem nvarchar(50),
  fcOrdTurno nvarchar(50),
  fcOrdSwVis nvarchar(50),
  fcOrdFecha nvarchar(50),
  fiOrdAge int
);

CREATE TABLE PATRONTER(
  fiPattNum int,
  fcPattArt nvarchar(50),
  fiPattPre int,
  fiPattUni int,
  fdPattAlm float,
  fdPattBas float,
  fdPattLog float,
  fdPattCom float,
  fdPattCsm float,
  fdPattCan float,
  fdPattTar float
);

CREATE TABLE PEDIDOSCAB(
  fiPedCab_Ind int,
  fcPedido nvarchar(50),
  fiEje int,
  fcSerie nvarchar(50),
  fiCentro int,
  fiTermi int,
  fdNumero float,
  fcDos nvarchar(50),
  fcDocDoc nvarchar(50),
  fcTipoDoc nvarchar(50),
  fcCliente nvarchar(50),
  fiDE int,
  fcFecha nvarchar(50),
  fcFechaSum nvarchar(50),
  fcNomFis nvarchar(50),
  fcNomCom nvarchar(50),
  fcTacto nvarchar(50),
  fcNIF nvarchar(50),
  fdBasesIVA float,
  fdCuotasIVA float,
  fdCuotasREQ float,
  fcFacLog nvarchar(50),
  fdLogCPeso float,
  fdLogCVolumen float,
  fdLogCImporte float,
  fdLogImporte float,
  fiLogIva int,
  fdFinPorce float,
  fdFinImp float,
  fiFinIVA int,
  fdFinPorIva float,
  fdFinCiva float,
  fdBasesRET float,
  fdPorRET float,
  fdImpRET float,
  fdFianza float,
  fiAlma int,
  fiAge int,
  fiVen int,
  fiCanal int,
  fiEstab int,
  fiAgencia int,
  fiFide int,
  fcFacTipologia nvarchar(50),
  fiRegFis int,
  fiRegFisTivaCli int,
  fcRegFisReq nvarchar(50),
  fdRegFisRete float,
  fiRegFisBasRete int,
  fiTari int,
  fiForPago int,
  fdDtoQto float,
  fcTR nvarchar(50),
  fcPV nvarchar(50),
  fiSecc int,
  fiTipoFac int,
  fiRutRepa int,
  fiRutMov int,
  fcFSigla nvarchar(50),
  fcFDom nvarchar(50),
  fcFNum nvarchar(50),
  fcFCodPo nvarchar(50),
  fcFPob nvarchar(50),
  fcFPed nvarchar(50),
  fcFProv nvarchar(50),
  fiIvaProm int,
  fiTipoCli int,
  fdPagado float,
  fdEfec float,
  fcGesFac nvarchar(50),
  fdGesFacImp float,
  fiIvaGesfac int,
  fiDia1 int,
  fiDia2 int,
  fiDia3 int,
  fdBruto float,
  fdPVBases float,
  fcProveedor nvarchar(50),
  fcFormaNum nvarchar(50),
  fcAlbaranNE nvarchar(50),
  fcPedidoNE nvarchar(50),
  fcHoraMov nvarchar(50),
  fcFechaMov nvarchar(50),
  fdFinPorReq float,
  fdFinCReq float,
  fcTipoPV nvarchar(50),
  fcTipoTR nvarchar(50),
  fcQuin nvarchar(50),
  fcHR nvarchar(50),
  fcSubv nvarchar(50)
);

CREATE TABLE PEDIDOSCLIN(
  fcPed nvarchar(50)
);

CREATE TABLE PEDIDOSIVA(
  fiPedIvas_Ind int,
  fcIvPed nvarchar(50),
  fiIvEje int,
  fcIvSer nvarchar(50),
  fiIvCen int,
  fiIvTer int,
  fdIvNum float,
  fiIvTip int,
  fdIvIva float,
  fdIvReq float,
  fdIvSub float,
  fdIvBaD float,
  fdIvDto float,
  fdIvBas float,
  fdIvBasPV float,
  fdIvBasTR float,
  fdIvCiva float,
  fdIvCivaPV float,
  fdIvCivaTR float,
  fdIvCreq float,
  fdIvCreqPV float,
  fdIvCreqTR float,
  fdIvBasProm float,
  fdIvCivaSC float,
  fdIvCreqSC float
);

CREATE TABLE PEDIDOSLIN(
  fiPedLin_Ind int,
  fcPed nvarchar(50),
  fiEje int,
  fcSer nvarchar(50),
  fiCen int,
  fiTer int,
  fdNum float,
  fiLinea int,
  fiSubLinea int,
  fcArticulo nvarchar(50),
  fiPress int,
  fcSiPress nvarchar(50),
  fcSiDOS nvarchar(50),
  fcDesc nvarchar(50),
  fiTIVA int,
  fcTipArt nvarchar(50),
  fiSecc int,
  fiDiv int,
  fiFam int,
  fiSf int,
  fiGru int,
  fiFab int,
  fiMar int,
  fcSiUnd nvarchar(50),
  fiMedi int,
  fdMulti float,
  fdUCom float,
  fdULog float,
  fdULoB float,
  fdCalB float,
  fdUAlm float,
  fiUnd int,
  fdCANAlm float,
  fdCANBas float,
  fdCANLog float,
  fdCANCom float,
  fdCANCsm float,
  fdCan float,
  fcEnvAlmCod nvarchar(50),
  fiEnvAlmPrs int,
  fdEnvAlmTar float,
  fcEnvAlmTaV nvarchar(50),
  fdEnvAlmCan float,
  fcEnvBasCod nvarchar(50),
  fiEnvBasPrs int,
  fdEnvBasTar float,
  fcEnvBasTaV nvarchar(50),
  fdEnvBasCan float,
  fcEnvLogCod nvarchar(50),
  fiEnvLogPrs int,
  fdEnvLogTar float,
  fcEnvLogTaV nvarchar(50),
  fdEnvLogCan float,
  fcEnvComCod nvarchar(50),
  fiEnvComPrs int,
  fdEnvComTar float,
  fcEnvComTaV nvarchar(50),
  fdEnvComCan float,
  fcEnvCsmCod nvarchar(50),
  fiEnvCsmPrs int,
  fdEnvCsmTar float,
  fcEnvCsmTaV nvarchar(50),
  fdEnvCsmCan float,
  fcEnvPesCod nvarchar(50),
  fiEnvPesPrs int,
  fdEnvPesTar float,
  fcEnvPesTaV nvarchar(50),
  fdEnvPesCan float,
  fdTara float,
  fdPrecio float,
  fcTDto nvarchar(50),
  fdDto float,
  fcDtoPP nvarchar(50),
  fdIPV float,
  fiGTR int,
  fiTR int,
  fdITR float,
  fcEsEnv nvarchar(50),
  fcDep nvarchar(50),
  fcFia nvarchar(50),
  fdFia float,
  fdPesAlm float,
  fdPesLog float,
  fdPesCom float,
  fdPesCsm float,
  fdVolAlm float,
  fdVolLog float,
  fdVolCom float,
  fdVolCsm float,
  fiProm int,
  fcRet nvarchar(50),
  fcCoE nvarchar(50),
  fcCoECla nvarchar(50),
  fiCoETip int,
  fdCoEVal float,
  fiCoEApli int,
  fdCoEPreRES float,
  fcCoETipRES nvarchar(50),
  fdCoEDtoRES float,
  fdCoEPreAJU float,
  fcCoELab nvarchar(50),
  fcOfe nvarchar(50),
  fcOfeCla nvarchar(50),
  fiOfeTip int,
  fdOfeValor float,
  fdOfeAdi float,
  fiOfeApli int,
  fdOfePreRES float,
  fcOfeTipRES nvarchar(50),
  fdOfeDtoRES float,
  fcOfeLabel nvarchar(50),
  fcPrE nvarchar(50),
  fcPrECla nvarchar(50),
  fiPrETipo int,
  fdPrEVal float,
  fdPrEAdi float,
  fcTrz nvarchar(50),
  fcRecu nvarchar(50),
  fcForNum nvarchar(50),
  fdPrTarifa float,
  fcInci nvarchar(50),
  fcUltVta nvarchar(50),
  fdUndCan float,
  fdUndTol float,
  fdTamU float,
  fdTamC float,
  fdPrAju float,
  fcTeleventa nvarchar(50),
  fcClaveLP nvarchar(50),
  fcQuinL nvarchar(50),
  fcHRL nvarchar(50),
  fcSubv nvarchar(50),
  fcGesAC nvarchar(50),
  fdImpu1 float,
  fdImpu2 float,
  fdImpu3 float,
  fdImpu4 float,
  fdImpu5 float,
  fdImpu6 float
);

CREATE TABLE PEDLINTRZ(
  fiTRZ_Ind int,
  fcTRZPedido nvarchar(50),
  fiTRZEje int,
  fcTRZSerie nvarchar(50),
  fiTRZCentro int,
  fiTRZTermi int,
  fdTRZNumero float,
  fiTRZLin int,
  fiTRZSub int,
  fiTRZNum int,
  fdTRZUnd float,
  fdTRZSin float,
  fdTRZCan float,
  fcTRZLote nvarchar(50),
  fcTRZFCad nvarchar(50),
  fcTRZFCon nvarchar(50),
  fcTRZFEnv nvarchar(50),
  fcTRZFFab nvarchar(50)
);

CREATE TABLE PROMEXT(
  fiProm_Ind int,
  fcPromArticulo nvarchar(50),
  fiPromPrese int,
  fiPromDiv int,
  fiPromFam int,
  fiPromSubfa int,
  fiPromGru int,
  fiPromSecc int,
  fiPromFab int,
  fiPromMarca int,
  fcPromCliente nvarchar(50),
  fiPromDirEnvio int,
  fiPromZona int,
  fiPromEstab int,
  fiPromCanal int,
  fcPromFecha nvarchar(50),
  ffPromFechaIni nvarchar(50),
  ffPromFechaFin nvarchar(50),
  fiPromTipo int,
  fdPromValor float,
  fdPromCan1 float,
  fdPromCan2 float,
  fcPromUnico nvarchar(50),
  fiPromNivel int,
  fcPromApliF nvarchar(50),
  fcPromObs nvarchar(50),
  fiPromObsPres int,
  fiPromAge int,
  fiPromAgencia int,
  fcPromDesc nvarchar(50),
  fiPromRutRep int,
  fiPromRutMov int,
  fcPromTipologia nvarchar(50),
  fiPromFide int,
  fiPromVendedor int,
  fiPromOrden int
);

CREATE TABLE PROMOCIONESEXC(
  fcPromExcClave nvarchar(50),
  fcPromExcCodigo nvarchar(50),
  fiPromExcDirEnvio int
);

CREATE TABLE PROPIOS(
  fcPropCli nvarchar(50),
  fiPropDE int,
  fcPropArt nvarchar(50),
  fiPropPres int,
  fcProArt nvarchar(50),
  fcPropCod nvarchar(50),
  fcPropNom nvarchar(50)
);

CREATE TABLE PRXTABPROCAN(
  fcPrxTClave nvarchar(50),
  fiPrxTApl int,
  fdPrxTCan1 float,
  fdPrxTCan2 float,
  fdPrxTCan3 float,
  fdPrxTCan4 float,
  fdPrxTCan5 float,
  fdPrxTCan6 float,
  fdPrxTCan7 float,
  fdPrxTCan8 float,
  fdPrxTCan9 float,
  fdPrxTCan10 float,
  fdPrxTAdi1 float,
  fdPrxTAdi2 float,
  fdPrxTAdi3 float,
  fdPrxTAdi4 float,
  fdPrxTAdi5 float,
  fdPrxTAdi6 float,
  fdPrxTAdi7 float,
  fdPrxTAdi8 float,
  fdPrxTAdi9 float,
  fdPrxTAdi10 float,
  fcPrxTTipo nvarchar(50),
  fcPrxTTipo2 nvarchar(50)
);

CREATE TABLE RUTAS(
  fiRutCod int,
  fiRutOrd int,
  fcRutNom nvarchar(50)
);

CREATE TABLE RUTASWW(
  fiRutWCod int,
  fcRutWNom nvarchar(50)
);

CREATE TABLE SECCIONES(
  fiSecCodigo int,
  fcSecDescripcion nvarchar(50)
);

CREATE TABLE SERIES(
  fiSer_Ind int,
  fiSerCentro int,
  fcSerie nvarchar(50),
  fcSerNom nvarchar(50),
  fcSerNom2 nvarchar(50),
  fcSerFor1 nvarchar(50),
  fcSerFor2 nvarchar(50),
  fdSerConta float,
  fdSerReci float
);

CREATE TABLE SUBFAMILIAS(
  fiSFamCod int,
  fiSSubfCod int,
  fcSFNom nvarchar(50)
);

CREATE TABLE SUGELIN(
  fiSugNum int,
  fcSugArt nvarchar(50),
  fiSugPres int
);

CREATE TABLE TEXTOSIMP(
  fiTxtUsu int,
  fcTxtDos nvarchar(50),
  fcTxtCab1 nvarchar(50),
  fcTxtCab2 nvarchar(50),
  fcTxtCab3 nvarchar(50),
  fcTxtCab4 nvarchar(50),
  fcTxtCab5 nvarchar(50),
  fcTxtPie1 nvarchar(50)
);

CREATE TABLE TEXTOSTIC(
  fiTicUsu int,
  fcTicDos nvarchar(50),
  fiTic_ind int,
  fcTicLin1 nvarchar(50),
  fcTicLin2 nvarchar(50),
  fcTicLin3 nvarchar(50),
  fcTicLin4 nvarchar(50),
  fcTicLin5 nvarchar(50)
);

CREATE TABLE TMPCALOFE(
  fiTmp_Ind int,
  fcTmpDos nvarchar(50),
  fcTmpClave nvarchar(50),
  fiTmpTipo int,
  fdTmpCan float,
  fdTmpImp float,
  fiTmpUltiL int,
  fdTmpUltiP float
);

CREATE TABLE TMPCALPROM(
  fiTmp_Ind int,
  fcTmppDos nvarchar(50),
  fcTmppClave nvarchar(50),
  fiTmppTipo int,
  fdTmppCan float,
  fdTmppImp float,
  fiTmppUltiL int,
  fdTmppUltiP float
);

CREATE TABLE TMPCOB(
  fiTmp_Ind int,
  fcDoc nvarchar(50),
  fiEje int,
  fcSer nvarchar(50),
  fiCen int,
  fiTer int,
  fdNum float,
  fiVto int,
  fdPen float,
  fdCob float,
  fdEfe float,
  fcDos nvarchar(50),
  fcfec nvarchar(50),
  fcFeV nvarchar(50),
  fcM nvarchar(50),
  fdTotDoc float,
  fcTmpPagare nvarchar(50),
  fcTmpPagVto nvarchar(50),
  fdTmpImpPag float,
  fcTmpTip nvarchar(50)
);

CREATE TABLE TMPDTO(
  tmpiOrd nvarchar(50),
  tmpdDto float,
  tmpiCas int,
  tmpiRed int,
  tmpiApl int
);

CREATE TABLE TMPFICHA(
  fiTmpF_Ind int,
  fcTmpFArt nvarchar(50),
  fiTmpFPress int,
  fdTmpFCANAlm float,
  fdTmpFCANBas float,
  fdTmpFCANLog float,
  fdTmpFCANCom float,
  fdTmpFCANCsm float,
  fdTmpFCan float
);

CREATE TABLE TMPFICHARTI(
  fiTmpA_Ind int,
  fcTmpAArt nvarchar(50),
  fiTmpAPress int
);

CREATE TABLE TMPIMP(
  fiImp_Ind int,
  fcImpTip nvarchar(50),
  fiImpLin int,
  fcImpCond nvarchar(50),
  fcImpTx nvarchar(50),
  fcImpT1 nvarchar(50),
  fcImpT2 nvarchar(50),
  fcImpT3 nvarchar(50),
  fcImpT4 nvarchar(50),
  fcImpT5 nvarchar(50),
  fcImpT6 nvarchar(50),
  fcImpT7 nvarchar(50),
  fcImpT8 nvarchar(50),
  fcImpT9 nvarchar(50),
  fdImpo float
);

CREATE TABLE TMPLOTPROM(
  fiTmpLPNum int,
  fcTmpLPDes nvarchar(50),
  fcTmpLPFea nvarchar(50),
  ffTmpLPFeIni nvarchar(50),
  ffTmpLPFeFin nvarchar(50),
  fdTmpLPCan float,
  fdTmpLPCap float,
  fdTmpLPCliCan float,
  fdTmpLPCliCap float,
  fcTmpLPExt nvarchar(50),
  fcTmpLPCan nvarchar(50)
);

CREATE TABLE TMPONE(
  fiONE_ind int,
  fcONECod nvarchar(50),
  fiONEPress int,
  fcONEFea nvarchar(50),
  fcONELote nvarchar(50),
  fcONEFecCad nvarchar(50),
  fcONEFecCon nvarchar(50),
  fcONEFecEnv nvarchar(50),
  fcONEFecFab nvarchar(50),
  fcONEOtros nvarchar(50),
  fcONEInt nvarchar(50),
  fdONECan float,
  fiONEUnd int,
  fiONESin float,
  fcONEAgru nvarchar(50)
);

CREATE TABLE TMPTRZ(
  fiTmpTRZ_ind int,
  fiTmpTRZLin int,
  fiTmpTRZSub int,
  fiTmpTRZOrden int,
  fcTmpTRZCod nvarchar(50),
  fcTmpTRZFea nvarchar(50),
  fcTmpTRZLote nvarchar(50),
  fcTmpTRZFecCad nvarchar(50),
  fcTmpTRZFecCon nvarchar(50),
  fcTmpTRZFecEnv nvarchar(50),
  fcTmpTRZFecFab nvarchar(50),
  fcTmpTRZOtros nvarchar(50),
  fcTmpTRZInt nvarchar(50),
  fdTmpTRZCan float,
  fiTmpTRZUnd int,
  fiTmpTRZSin int
);

CREATE TABLE TMPW(
  fiTmpW_Ind int,
  fcWCod nvarchar(50),
  fiWPrese int,
  fcWDes nvarchar(50),
  fdWCanVen float,
  fdWCanDev float,
  fiWFam int,
  fiWSubf int,
  fiWDiv nvarchar(50),
  fcWTip float,
  fdWMult int,
  fiWUnd float,
  fdWUndCom float,
  fdWUndLog float,
  fdWUndAlm float
);

CREATE TABLE TMPXMA(
  fiXma_Ind int,
  fcXmaCodigo nvarchar(50),
  fiXmaPres int,
  fdXmaUnd float,
  fdXmaCan float,
  fdXmaSin int
);

CREATE TABLE TMPXML(
  fiXml_Ind int,
  fcXmlCodigo nvarchar(50),
  fiXmlPres int,
  fiXmlNum int,
  fdXmlUnd float,
  fdXmlCan float,
  fcXmlLote nvarchar(50),
  fcXmlFecCad nvarchar(50),
  fcXmlFecCon nvarchar(50),
  fcXmlFecEnv nvarchar(50),
  fcXmlFecFab nvarchar(50),
  fdXmlSin float
);

CREATE TABLE TRASCAB(
  fiTrasNum int,
  fcTrasFecha nvarchar(50),
  fiTrasAlmaD int,
  fiTrasAge int,
  fcTrasHora nvarchar(50)
);

CREATE TABLE TRASLIN(
  fiTral_Ind int,
  fiTralNum int,
  fiTralLin int,
  fcTralArti nvarchar(50),
  fiTralPress int,
  fcTralSiUnd nvarchar(50),
  fdTralUndCan float,
  fdTralUndTol float,
  fiTralMedi int,
  fdTralTamU float,
  fdTralTamC float,
  fdTralMulti float,
  fdTralUCom float,
  fdTralULog float,
  fdTralULoB float,
  fdTralCalB float,
  fdTralUAlm float,
  fdTralUnd float,
  fdTralCANAlm float,
  fdTralCANBas float,
  fdTralCANLog float,
  fdTralCANCom float,
  fdTralCANCsm float,
  fdTralCan float,
  fdTralTara float,
  fcTralSiEnv nvarchar(50),
  fcTralEnvAlmCod nvarchar(50),
  fiTralEnvAlmPrs int,
  fdTralEnvAlmTar float,
  fcTralEnvAlmTaV nvarchar(50),
  fdTralEnvAlmCan float,
  fcTralEnvBasCod nvarchar(50),
  fiTralEnvBasPrs int,
  fdTralEnvBasTar float,
  fcTralEnvBasTaV nvarchar(50),
  fdTralEnvBasCan float,
  fcTralEnvLogCod nvarchar(50),
  fiTralEnvLogPrs int,
  fdTralEnvLogTar float,
  fcTralEnvLogTaV nvarchar(50),
  fdTralEnvLogCan float,
  fcTralEnvComCod nvarchar(50),
  fiTralEnvComPrs int,
  fdTralEnvComTar float,
  fcTralEnvComTaV nvarchar(50),
  fdTralEnvComCan float,
  fcTralEnvCsmCod nvarchar(50),
  fiTralEnvCsmPrs int,
  fdTralEnvCsmTar float,
  fcTralEnvCsmTaV nvarchar(50),
  fdTralEnvCsmCan float,
  fcTralEnvPesCod nvarchar(50),
  fiTralEnvPesPrs int,
  fdTralEnvPesTar float,
  fcTralEnvPesTaV nvarchar(50),
  fdTralEnvPesCan float,
  fcTralTipArt nvarchar(50),
  fcTralPreparada nvarchar(50)
);

CREATE TABLE TRASLINTRZ(
  fiTrzlCod int,
  fiTrzlLin int,
  fiTrzlNum int,
  fdTrzlUnd float,
  fdTrzlSinMulti float,
  fdTrzlCan float,
  fcTrzlLote nvarchar(50),
  fcTrzlFecCad nvarchar(50),
  fcTrzlFecCon nvarchar(50),
  fcTrzlFecEnv nvarchar(50),
  fcTrzlFecFab nvarchar(50)
);

CREATE TABLE USUARIOS(
  fiUsuAgente int,
  fcUsuCod nvarchar(50)
);

CREATE TABLE ARTIDAT(
  fiDAT_Ind int,
  fcDATCod nvarchar(50),
  fiDATPres int,
  fcDATFec nvarchar(50),
  fdDATPreU float,
  fdDATPreC float,
  fdDATCan float,
  fdDATUnd float,
  fdDATPreP float
);

-- OFERTAS: order of the Ofertas constructor, as GestorOfertas.LeeOferta and FrmCondiCli read it
-- (FrmCondiCli: 1 article, 2 presentation, 10 client, 47 typology). Named in the code: the 22 key
-- columns (FrmStart index IdxBuscaOfe), fcOfeFecha, fOfeDeFec, fOfeHaFec (yyyyMMdd, FrmCondiCli
-- compares them as text); the others (19-20, 24-46 but 47) named here.
CREATE TABLE OFERTAS(
  fiOfeOrd int,
  fcOfeArt nvarchar(15),
  fiOfePres int,
  fiOfeDiv int,
  fiOfeFam int,
  fiOfeSub int,
  fiOfeGru int,
  fiOfeSecc int,
  fiOfeFab int,
  fiOfeMar int,
  fcOfeCli nvarchar(10),
  fiOfeDE int,
  fiOfeZon int,
  fiOfeCanal int,
  fiOfeEstab int,
  fiOfeRutRep int,
  fiOfeRutMov int,
  fiOfeAge int,
  fiOfeAgencia int,
  fiOfeTipo int,
  fiOfeNivel int,
  fcOfeFecha nvarchar(1),
  fOfeDeFec nvarchar(8),
  fOfeHaFec nvarchar(8),
  fcOfeExc nvarchar(1),
  fcOfeObs nvarchar(15),
  fiOfeObsPres int,
  fdOfeCan float,
  fdOfeAdi float,
  fdOfeDto1 float,
  fdOfeDto2 float,
  fdOfeDto3 float,
  fdOfeDto4 float,
  fdOfeDto5 float,
  fdOfeDto6 float,
  fiOfeRedo int,
  fdOfePre1 float,
  fdOfePre2 float,
  fdOfePre3 float,
  fdOfePre4 float,
  fdOfePre5 float,
  fdOfePre6 float,
  fiOfeTari int,
  fcOfeUnico nvarchar(1),
  fcOfeDesc nvarchar(50),
  fiOfeApli int,
  fiOfeCasca int,
  fcOfeTipolo nvarchar(3),
  fiOfeFide int,
  fiOfeVendedor int
);

-- TMPIVAS: work table of the document totals, one row per VAT type. Order of the TmpIvas
-- constructor and of PedidosIVA from fiIvTip on (FrmLineas copies SELECT * FROM TmpIvas into
-- PedidosIVA by position: 0 type, 1-17 amounts). Names from FrmLineas/FrmTotales/FrmRenta.
CREATE TABLE TMPIVAS(
  fiTmpTip int,
  fdTmpIva float,
  fdTmpReq float,
  fdTmpSub float,
  fdTmpBaD float,
  fdTmpDto float,
  fdTmpBas float,
  fdTmpBasPV float,
  fdTmpBasTR float,
  fdTmpCiva float,
  fdTmpCivaPV float,
  fdTmpCivaTR float,
  fdTmpCreq float,
  fdTmpCreqPV float,
  fdTmpCreqTR float,
  fdTmpBasProm float,
  fdTmpCivaSC float,
  fdTmpCreqSC float
);

-- IVAS: VAT types with the rate and surcharge in force from a date (yyyyMMdd). Read by
-- position (1 = rate) in FrmImpri and ArtiDialogFragment; 1-2 named here.
CREATE TABLE IVAS(
  fiIvaCod int,
  fdIvaVal float,
  fdIvaRec float,
  fcIvaFec nvarchar(8)
);

-- REGIMEN: fiscal regimes. Order of the Regimen constructor; FrmNuevoCli reads 0, 1 and 6
-- (fcRegReca = "1" with equivalence surcharge); fcRegTipIva (3) is the VAT type the regime
-- imposes on the client, -1 for none (FrmVentas writes it into PedidosCab.fiRegFisTivaCli).
-- 2-6 named here.
CREATE TABLE REGIMEN(
  fiRegCod int,
  fcRegTex nvarchar(30),
  fiRegCodIva int,
  fcRegTipIva nvarchar(2),
  fdRegRet float,
  fcRegBase nvarchar(1),
  fcRegReca nvarchar(1)
);

-- LOGI: logistics-charge bands, order of the TabLogi constructor. fiLog_Ind from FrmStart's
-- index idxLeeLogi; the rest named here.
CREATE TABLE LOGI(
  fiLog_Ind int,
  fcLogDevol nvarchar(1),
  fcLogAcum nvarchar(1),
  fdLogHasta1 float,
  fdLogHasta2 float,
  fdLogHasta3 float,
  fdLogHasta4 float,
  fdLogHasta5 float,
  fdLogHasta6 float,
  fdLogHasta7 float,
  fdLogHasta8 float,
  fdLogHasta9 float,
  fdLogHasta10 float,
  fcLogTipo1 nvarchar(1),
  fcLogTipo2 nvarchar(1),
  fcLogTipo3 nvarchar(1),
  fcLogTipo4 nvarchar(1),
  fcLogTipo5 nvarchar(1),
  fcLogTipo6 nvarchar(1),
  fcLogTipo7 nvarchar(1),
  fcLogTipo8 nvarchar(1),
  fcLogTipo9 nvarchar(1),
  fcLogTipo10 nvarchar(1),
  fdLogValor1 float,
  fdLogValor2 float,
  fdLogValor3 float,
  fdLogValor4 float,
  fdLogValor5 float,
  fdLogValor6 float,
  fdLogValor7 float,
  fdLogValor8 float,
  fdLogValor9 float,
  fdLogValor10 float
);

-- GESFAC: invoicing-fee bands, order of the TabGesFac constructor. All named here.
CREATE TABLE GESFAC(
  fiGes_Ind int,
  fdGesHasta1 float,
  fdGesHasta2 float,
  fdGesHasta3 float,
  fdGesHasta4 float,
  fdGesHasta5 float,
  fdGesHasta6 float,
  fdGesHasta7 float,
  fdGesHasta8 float,
  fdGesHasta9 float,
  fdGesHasta10 float,
  fdGesValor1 float,
  fdGesValor2 float,
  fdGesValor3 float,
  fdGesValor4 float,
  fdGesValor5 float,
  fdGesValor6 float,
  fdGesValor7 float,
  fdGesValor8 float,
  fdGesValor9 float,
  fdGesValor10 float
);

-- NEPROVEEDORES: suppliers of business notes, order of the NEProveedores constructor (FrmImpri
-- and FrmTotales read 5-9 and 11 as header/footer texts). fcNEProProv, fcNEProNombre and
-- fcNEProPromExt named in the code; the rest named here.
CREATE TABLE NEPROVEEDORES(
  fiNEPro_Ind int,
  fcNEProProv nvarchar(10),
  fcNEProClave nvarchar(20),
  fcNEProNombre nvarchar(40),
  fcNEProDistribuidor nvarchar(40),
  fcNEProCabecera1 nvarchar(100),
  fcNEProCabecera2 nvarchar(100),
  fcNEProCabecera3 nvarchar(100),
  fcNEProCabecera4 nvarchar(100),
  fcNEProCabecera5 nvarchar(100),
  fcNEProCabecera6 nvarchar(100),
  fcNEProPie nvarchar(100),
  fcNEProPromExt nvarchar(1),
  fcNEProLinNeg nvarchar(1),
  fcNEProDocNeg nvarchar(1)
);

-- CLISERIE: a client's own document series, order of the CliSerie constructor. Named here.
CREATE TABLE CLISERIE(
  fiCSe_Ind int,
  fcCSeCliente nvarchar(10),
  fiCSeDE int,
  fcCSePV nvarchar(2),
  fcCSePD nvarchar(2),
  fcCSeAV nvarchar(2),
  fcCSeAD nvarchar(2),
  fcCSeFV nvarchar(2),
  fcCSeFD nvarchar(2),
  fcCSeNV nvarchar(2),
  fcCSeND nvarchar(2)
);

-- CLIMAIL: client e-mails. fcEMCod, fiEMDE, fcEMmail named in the code; FrmImpri,
-- FrmImpriPendCobro and FrmProteccionDatos read the e-mail as column 3. Column 0 named here.
CREATE TABLE CLIMAIL(
  fiEM_Ind int,
  fcEMCod nvarchar(10),
  fiEMDE int,
  fcEMmail nvarchar(100)
);

-- CLIMODF: FrmStart.ComprobarVersion (2.5) creates it with 23 columns (fiMCli_Ind ..
-- fiMCliAgente) and then ADDs fiMCliEstab, fcMCliOKMail (2.7/2.8) and fcMCliMAper, fcMCliMCier,
-- fcMCliTAper, fcMCliTCier (2.9): 29 columns, without fcMCliDias and fcMCliFreq. But FrmComm
-- (FrmComm.java:1540-1570, the ******ModCli section) sends SELECT * FROM CliMODF by position up
-- to column 30: 23 days (7 chars), 24 frequency (6), 25 establishment, 26 e-mail (100), 27-30
-- hours, and GestorCliModf stores the visit days and frequency FrmCliModf passes. So the table
-- must arrive in the downloaded DB with these 31 columns; ComprobarVersion's CREATE IF NOT EXISTS
-- then does nothing and its ALTER ADDs fail (duplicate column, ignored).
CREATE TABLE CLIMODF(
  fiMCli_Ind int,
  fcMCliCod nvarchar(10),
  fiMCliDE int,
  fcMCliNomFis nvarchar(40),
  fcMCliNomCom nvarchar(30),
  fcMCliPers nvarchar(25),
  fcMCliCif nvarchar(9),
  fcMCliSig nvarchar(2),
  fcMCliNum nvarchar(8),
  fcMCliDom nvarchar(50),
  fcMCliCodPos nvarchar(6),
  fcMCliPob nvarchar(30),
  fcMCliProv nvarchar(25),
  fcMCliEmail nvarchar(30),
  fcMCliTf1 nvarchar(13),
  fcMCliSitu nvarchar(1),
  fdMCliGPSLatEnt float,
  fdMCliGPSLonEnt float,
  fcMCliMotivo nvarchar(3),
  fcMCliFecha nvarchar(10),
  fiMCliRutMov int,
  fiMCliRutRep int,
  fiMCliAgente int,
  fcMCliDias nvarchar(7),
  fcMCliFreq nvarchar(6),
  fiMCliEstab int,
  fcMCliOKMail nvarchar(100),
  fcMCliMAper nvarchar(4),
  fcMCliMCier nvarchar(4),
  fcMCliTAper nvarchar(4),
  fcMCliTCier nvarchar(4)
);

-- PEDIMPCAB, PEDIMPLIN: imported orders (Ventas, "Pedidos Importados", FrmDocPedImpor).
-- FrmStart.ComprobarVersion (3.3) creates them with 48 and 129 columns and ADDs fcPilTipoIva (3.4),
-- fdPrEExterna and fcPrERefeEsta (3.7) to PEDIMPLIN, but the code reads more by position:
-- GestorPedImpCab reads SELECT * FROM PEDIMPCAB up to column 48 (the PedImpCAB constructor's
-- dDtoMer), and FrmLineas.CargaPedidosImportados copies SELECT * FROM PEDIMPLIN into PEDIDOSLIN
-- by position up to column 133 (129-133: fcPelTipoIva, fcClasesART, fcClaveAP, fdPrEExterna,
-- fcPrERefeEsta). So both arrive in the downloaded DB with these columns; ComprobarVersion's
-- CREATE IF NOT EXISTS then does nothing and its ADDs fail (duplicate column, ignored).
-- fdPicDtoMer, fcPilClasesART and fcPilClaveAP are named here.
CREATE TABLE PEDIMPCAB(
  fiPic_Ind int,
  fcPicPed nvarchar(40),
  fiPicEje int,
  fcPicSerie nvarchar(2),
  fiPicCentro int,
  fiPicTermi int,
  fdPicNumero float,
  fcPicDos nvarchar(1),
  fcPicTipoDoc nvarchar(1),
  fcPicCliente nvarchar(10),
  fiPicDE int,
  fcPicFecha nvarchar(10),
  fcPicNomFis nvarchar(50),
  fcPicNomCom nvarchar(40),
  fcPicTacto nvarchar(40),
  fcPicNIF nvarchar(20),
  fcPicFacLog nvarchar(1),
  fiPicLogIva int,
  fdPicFinPor float,
  fiPicFinIVA int,
  fiPicCanal int,
  fiPicEstab int,
  fiPicAgencia int,
  fiPicFide int,
  fcPicTipologia nvarchar(3),
  fiPicRegFis int,
  fiPicRegFisTiva int,
  fcPicRegFisReq nvarchar(1),
  fdPicRegFisRete float,
  fiPicTari int,
  fiPicForPago int,
  fdPicDtoQto float,
  fcPicTR nvarchar(1),
  fcPicPV nvarchar(1),
  fiPicTipoFac int,
  fcPicFSigla nvarchar(2),
  fcPicFDom nvarchar(50),
  fcPicFNum nvarchar(8),
  fcPicFCodPo nvarchar(6),
  fcPicFPob nvarchar(30),
  fcPicFPed nvarchar(30),
  fcPicFProv nvarchar(25),
  fiPicIvaProm int,
  fiPicTipoCli int,
  fcPicProv nvarchar(10),
  fcPicTipoPV nvarchar(1),
  fcPicTipoTR nvarchar(1),
  fiPicVendedor int,
  fdPicDtoMer float
);

CREATE TABLE PEDIMPLIN(
  fiPil_Ind int,
  fcPilPed nvarchar(40),
  fiPilEje int,
  fcPilSer nvarchar(2),
  fiPilCen int,
  fiPilTer int,
  fdPilNum float,
  fiPilLinea int,
  fiPilSubLinea int,
  fcPilArticulo nvarchar(15),
  fiPilPress int,
  fcPilSiPress nvarchar(1),
  fcPilSiDOS nvarchar(1),
  fcPilDesc nvarchar(50),
  fiPilTIVA int,
  fcPilTipArt nvarchar(1),
  fiPilSecc int,
  fiPilDiv int,
  fiPilFam int,
  fiPilSf int,
  fiPilGru int,
  fiPilFab int,
  fiPilMar int,
  fcPilSiUnd nvarchar(1),
  fiPilMedi int,
  fdPilMulti float,
  fdPilUCom float,
  fdPilULog float,
  fdPilULoB float,
  fdPilCalB float,
  fdPilUAlm float,
  fiPilUnd int,
  fdPilCANAlm float,
  fdPilCANBas float,
  fdPilCANLog float,
  fdPilCANCom float,
  fdPilCANCsm float,
  fdPilCan float,
  fcPilEnvAlmCod nvarchar(15),
  fiPilEnvAlmPrs int,
  fdPilEnvAlmTar float,
  fcPilEnvAlmTaV nvarchar(1),
  fdPilEnvAlmCan float,
  fcPilEnvBasCod nvarchar(15),
  fiPilEnvBasPrs int,
  fdPilEnvBasTar float,
  fcPilEnvBasTaV nvarchar(1),
  fdPilEnvBasCan float,
  fcPilEnvLogCod nvarchar(15),
  fiPilEnvLogPrs int,
  fdPilEnvLogTar float,
  fcPilEnvLogTaV nvarchar(1),
  fdPilEnvLogCan float,
  fcPilEnvComCod nvarchar(15),
  fiPilEnvComPrs int,
  fdPilEnvComTar float,
  fcPilEnvComTaV nvarchar(1),
  fdPilEnvComCan float,
  fcPilEnvCsmCod nvarchar(15),
  fiPilEnvCsmPrs int,
  fdPilEnvCsmTar float,
  fcPilEnvCsmTaV nvarchar(1),
  fdPilEnvCsmCan float,
  fcPilEnvPesCod nvarchar(15),
  fiPilEnvPesPrs int,
  fdPilEnvPesTar float,
  fcPilEnvPesTaV nvarchar(1),
  fdPilEnvPesCan float,
  fdPilTara float,
  fdPilPrecio float,
  fcPilTDto nvarchar(1),
  fdPilDto float,
  fcPilDtoPP nvarchar(1),
  fdPilIPV float,
  fiPilGTR int,
  fiPilTR int,
  fdPilITR float,
  fcPilEsEnv nvarchar(1),
  fcPilDep nvarchar(1),
  fcPilfiPila nvarchar(1),
  fdPilfiPila float,
  fdPilPesAlm float,
  fdPilPesLog float,
  fdPilPesCom float,
  fdPilPesCsm float,
  fdPilVolAlm float,
  fdPilVolLog float,
  fdPilVolCom float,
  fdPilVolCsm float,
  fiPilProm int,
  fcPilRet nvarchar(1),
  fcPilCoE nvarchar(1),
  fcPilCoECla nvarchar(120),
  fiPilCoETip int,
  fdPilCoEVal float,
  fiPilCoEApli int,
  fdPilCoEPreRES float,
  fcPilCoETipRES nvarchar(1),
  fdPilCoEDtoRES float,
  fdPilCoEPreAJU float,
  fcPilCoELab nvarchar(35),
  fcPilOfe nvarchar(1),
  fcPilOfeCla nvarchar(120),
  fiPilOfeTip int,
  fdPilOfeValor float,
  fdPilOfeAdi float,
  fiPilOfeApli int,
  fdPilOfePreRES float,
  fcPilOfeTipRES nvarchar(1),
  fdPilOfeDtoRES float,
  fcPilOfeLabel nvarchar(35),
  fcPilPrE nvarchar(1),
  fcPilPrECla nvarchar(120),
  fiPilPrETipo int,
  fdPilPrEVal float,
  fdPilPrEAdi float,
  fcPilTrz nvarchar(1),
  fcPilRecu nvarchar(1),
  fcPilForNum nvarchar(15),
  fdPilPrTarifa float,
  fcPilInci nvarchar(3),
  fcPilUltVta nvarchar(10),
  fdPilUndCan float,
  fdPilUndTol float,
  fdPilTamU float,
  fdPilTamC float,
  fdPilPrAju float,
  fcPilTeleventa nvarchar(1),
  fcPilClaveLP nvarchar(25),
  fcPilTipoIva nvarchar(40),
  fcPilClasesART nvarchar(120),
  fcPilClaveAP nvarchar(25),
  fdPrEExterna float,
  fcPrERefeEsta nvarchar(8)
);

-- Created by FrmStart.ComprobarVersion, not repeated here (the Gestors depend on this order):
-- NUEVOCLI (2.9): fiNCli_Ind, fcNCliPed, fiNCliEje, fcNCliSerie, fiNCLiCentro, fiNCliTermi,
--   fdNCliNumero, fcNCliCod, fiNCliDE, fcNCliNomFis .. fcNCliEmail (9-20), fiNCliRegFis ..
--   fiNCliRutMov (21-26), fcNCliDias, fcNCliFreq, fdNCliGPSLatEnt, fdNCliGPSLonEnt, fcNCliMAper ..
--   fcNCliTCier (31-34), fcNCliMotivo, fcNCliCodBaja, fiNCliDEBaja, fcNCliFechaAlta, fcNCliCheck,
--   fiNCliAge, fiNCliForPago (41); the ADDs fcNCliPDC (42), fcNCliPDT (43) and fiNCEnviado (44)
--   come after it, as FrmComm reads them. GestorNuevoCli.LeeCliente reads 0-41.
-- TMPIVASTXT (2.5): fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva, fdIvReq,
--   fdIvSub, fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, fdIvCiva, fdIvCivaPV, fdIvCivaTR,
--   fdIvCreq, fdIvCreqPV, fdIvCreqTR, fdIvBasProm, fdIvCivaSC, fdIvCreqSC (GestorTmpIvasTxt names
--   its columns).
-- ENCUESTASPREG (2.8): fiEncPCodigo, fcEncPNombre, fiEncPNumNivel, then per question n = 1..3
--   (fiEncPRespEnlace<n> first for n = 2, 3): fcEncPPreg<n>, fiEncPNumResPreg<n>,
--   fiEncPTipoResPreg<n>, fcEncPPreg<n>Resp1..5 (29 columns; GestorEncuestaPreg.lee reads 0-28).
