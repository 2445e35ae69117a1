package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.Locale;
import quaritix.bbdd.GestorTmpImp;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;

public class FrmTotales extends Activity{
 

	private SQLiteDatabase db=null;
	private GestorTmpImp gestorIMP=null; 	

    private PedidosCab oPedidosCab;
    private Agente oAgente;
    private General oGeneral;
    
    private String pcTXTCAB1="",pcTXTCAB2="",pcTXTCAB3="",pcTXTCAB4="",pcTXTCAB5="", pcTXTPIE1="";
    private String pcTipoDoc="";  
    
    private int piXXPapel; 					//// Para fijar el alto del papel
    private int piXXLibre=0, piXXCab=0, piXXLin=0, piXXPie=0, piXXCorte=0;
    private final int piLinporPag[]=new int[50];
    private int piHuecoP=0, piHuecoG=0;
    private final String pcWL[]=new String[50];
    private float pdTOTAL=0;
    private String pcFValorada="1",pcDos,pcDocuCAB="",pcShLicencia;
    

	////  Saca del cursor de PedidosCab los datos necesarios para realizar la impresion  
	private boolean CargaPIE1() {
	
		String lcAux="";
		int Mcont=0;
		try { 
			// A non-valued document only writes footer rows U1 to U6 and returns. No tax table or
			// totals are produced.
			if (pcFValorada.trim().equals("0")!=false) {	/// Es el caso de un pedido no imprime factura lo implícito
				if (!oPedidosCab.getProveedor().trim().equals("")) { /// Proviene de un proveedor
					lcAux="";
					if (!oPedidosCab.getAlbaranNE().trim().equals("")) {
						lcAux=lcAux+"Alb.Entrada : "+oPedidosCab.getAlbaranNE().trim() + 
							MdShared.Repite(" ", (15-oPedidosCab.getAlbaranNE().trim().length()));
					}
					if (!oPedidosCab.getPedidoNE().trim().equals("")) {
						lcAux=lcAux+"  Num.Pedido  : "+oPedidosCab.getPedidoNE().trim() +
							MdShared.Repite(" ", (15-oPedidosCab.getPedidoNE().trim().length()));
					}
				}
				if (lcAux.length()>60) {
					lcAux=lcAux.substring(0, 60); 
				} else {
					lcAux=MdShared.RPAD(lcAux, 60);
				}
				if (!lcAux.trim().equals("")) {
					gestorIMP.GrabaTmp("U", 1, "s", lcAux, "", "", "", "", "", "", "", "", "", 0);  //// 60 Caracteres Centrado	
				} else {
					gestorIMP.GrabaTmp("U", 1, "s", lcAux, "", "", "", "", "", "", "", "", "", 0);  //// 60 Caracteres Centrado	
				}
				lcAux=MdShared.Repite(" ", 9)+"Conforme Cliente"+ 
						MdShared.Repite(" ", 9) + "Conforme Vendedor"  + MdShared.Repite(" ", 9); 
				gestorIMP.GrabaTmp("U", 2, "s", lcAux, "", "", "", "", "", "", "", "", "", 0);  //// 60 Caracteres Centrado
				gestorIMP.GrabaTmp("U", 3, "", " ", "", "", "", "", "", "", "", "", "", 0);  
				gestorIMP.GrabaTmp("U", 4, "", " ", "", "", "", "", "", "", "", "", "", 0); 
				gestorIMP.GrabaTmp("U", 5, "", " ", "", "", "", "", "", "", "", "", "", 0); 
				gestorIMP.GrabaTmp("U", 6, "", " ", "", "", "", "", "", "", "", "", "", 0); 
				return true;
				
			} else {
				lcAux=""; Mcont=0;
				// getIMP() must be at least 11 characters long. Positions 8, 9 and 10 switch the
				// financial, logistics and management amounts. A shorter string throws, and
				// CargaPIE1 then returns false.
				if (oAgente.getIMP().substring(8, 11).trim().equals("000")==false) {
					//// La fila de los Finanieros solo aparece si existe alguno
					if ((oAgente.getIMP().substring(8, 9).trim().equals("1")) && oPedidosCab.getdFinImp()!=0) {
						lcAux=lcAux+"("+String.format(Locale.getDefault(), "%.2f", oPedidosCab.getdFinImp())+" Fin.)";
					}
					if ((oAgente.getIMP().substring(9, 10).trim().equals("1")) && oPedidosCab.getLogImporte()!=0) {
						lcAux=lcAux+"("+String.format(Locale.getDefault(), "%.2f", oPedidosCab.getLogImporte())+" Log.)";
					}
					if ((oAgente.getIMP().substring(10, 11).trim().equals("1")) && oPedidosCab.getGesFacImp()!=0) {
						lcAux=lcAux+"("+String.format(Locale.getDefault(), "%.2f", oPedidosCab.getGesFacImp())+" Gest.)";
					}
				}
				if (oPedidosCab.getFianza()!=0) {
					lcAux=lcAux+"("+String.format(Locale.getDefault(), "%.2f", oPedidosCab.getFianza())+" Fza.)";
				}
				// The financial row is always exactly 60 characters: shorter text is padded and
				// longer text is cut.
				if (lcAux.trim().length()<=60) {
					lcAux=lcAux.trim()+MdShared.Repite(" ", (60-lcAux.trim().length()));
				}
				if (lcAux.length()>60) {
					lcAux=lcAux.substring(0, 60); 
				}
				
				//// FILA TOTALES FINANCIEROS
				if (pcDos.trim().equals("0")!=false) {
					gestorIMP.GrabaTmp("N", 1, "s", lcAux, "", "", "", "", "", "", "", "", "", 0);
				} else {
					gestorIMP.GrabaTmp("N", 1, "", lcAux, "", "", "", "", "", "", "", "", "", 0);
				}
	
				boolean lFinan=false, lFilaOk=false,lExento=false;
				float fBaseEx=0, fDtoEx=0, fImpEx=0;
				if (pcDos.trim().equals("0")!=false) {
					if (oPedidosCab.getdFinImp()!=0 && oPedidosCab.getFinIVA()!=0 ) {
						lFinan=true;
					}
					//// Cabecera del cuadro de totales por tipo de IVA
					gestorIMP.GrabaTmp("P", 2, "s", " Subtotal Dto/Qto   Bases   %IVA   Imp.IVA    %RE   Imp.RE  ", 
							"", "", "", "", "", "", "", "", "", 0);  //// 60 Caracteres Centrado		

					/// Filas de IVA de PedidosIVA ordenadas por tipo
  					String CadSQL="SELECT fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva, fdIvReq, " +
							"fdIvSub, fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, fdIvCiva, fdIvCivaPV, " +
							"fdIvCivaTR, fdIvCreq, fdIvCreqPV, fdIvCreqTR, fdIvBasProm, fdIvCivaSC, fdIvCreqSC " +
							" FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ? AND " +
									"PedidosIVA.fiIvEje = "+String.format(Locale.getDefault(), "%04d",oPedidosCab.getEje())+" AND "+
									"PedidosIVA.fcIvSer = ? AND "+
									"PedidosIVA.fiIvCen = "+String.format(Locale.getDefault(), "%d",oPedidosCab.getCentro())+" AND "+
									"PedidosIVA.fiIvTer = "+String.format(Locale.getDefault(), "%02d",oPedidosCab.getTermi())+" AND "+
									"PedidosIVA.fdIvNum = "+String.format(Locale.getDefault(), "%f",oPedidosCab.getNumero()).replace(",",".")+" AND "+
									"( PedidosIVA.fdIvBas <> 0 OR PedidosIVA.fdIvSub <> 0 OR PedidosIVA.fdIVCiva <> 0 ) " +
									" ORDER BY PedidosIVA.fiIvTip";
					// Reads below are by position: 6 fiIvTip, 7 fdIvIva, 8 fdIvReq, 9 fdIvSub, 11
					// fdIvDto, 12 fdIvBas, 15 fdIvCiva, 18 fdIvCreq. Reordering the SELECT list
					// changes what gets printed.
					Cursor lcMI=db.rawQuery(CadSQL, new String[] {String.valueOf(oPedidosCab.getPedido()),
							String.valueOf(oPedidosCab.getSerie())});
					// The query sorts by fiIvTip. Type 0 rows therefore come before positive
					// types, and lExento is already set when the row limit is checked for them.
					if (lcMI.moveToFirst()!=false){
						do {
							pcWL[0]="";
							
							/////  TOTAL VALORADA   
							if (lcMI.getInt(6)==0) {  //// Si es cero 
								fBaseEx=lcMI.getFloat(9);
								fDtoEx=lcMI.getFloat(11);
								fImpEx=lcMI.getFloat(12);
								lExento=true;
							} else  {   //// Sin son distintos de 0
								
								/////////// Si tiene aplicado Dtos. financieros sobre el tipo de IVA correspondiente
								/////////// se suman a la fila de ese tipo
								float lFI=0.00f,lPI=0.00f,lFR=0.00f;
								// The financial discount amounts are merged into the tax row whose
								// type matches getFinIVA(). lFilaOk records that such a row
								// existed, so the separate R row is skipped.
								if (lcMI.getInt(6)==oPedidosCab.getFinIVA() && lFinan ) {
									lFI=oPedidosCab.getdFinImp();
									lPI=oPedidosCab.getFinCiva();
									lFR=oPedidosCab.getFinCreq();
									lFilaOk=true;
								}			
								String lcW0,lcW1,lcW2,lcW3,lcW4,lcW5,lcW6;
								lcW0=fFormataImp(lcMI.getFloat(9), 6, 2);		//// Importe - 6 caracteres
								lcW1=fFormataImp(lcMI.getFloat(11), 4, oGeneral.getDeciDto());	//// Importe - 4 caracteres
								lcW2=fFormataImp(lcMI.getFloat(12)+lFI, 5, 2);	//// Importe - 5 caracteres
								lcW3=fFormataAImp(lcMI.getFloat(7), 2, 2);		//// Importe - 2 caracteres
								lcW4=fFormataImp(lcMI.getFloat(15)+lPI, 5, 2);	//// Importe - 5 caracteres
								
								//// VEMOS SI LA BASE DEL REQ ES 0 Y SI LO ES NO IMPRIMIMOS EL REQ
								if (lcMI.getFloat(18)==0) {
									lcW5=MdShared.Repite(" ", 5);  //// Importe - 5 caracteres
									lcW6=MdShared.Repite(" ", 8); //// Importe - 8 caracteres
								} else {
									lcW5=fFormataAImp(lcMI.getFloat(8), 2, 2);		//// Importe - 2 caracteres
									lcW6=fFormataImp(lcMI.getFloat(18)+lFR, 5, 2);	//// Importe - 5 caracteres
								}
								pcWL[0]=lcW0+" "+lcW1+" "+lcW2+" "+lcW3+" "+lcW4+" "+lcW5+" "+lcW6;
								if (pcWL[0].length()>60) {
									pcWL[0]=pcWL[0].substring(0, 60);
								}
								Mcont=Mcont+1;
								//// Solo se pintan 4 filas, si hay exentos, dejamos una para esa fila, sino 
								//// se pueden pintar 5 filas
								if (lExento==false) {
									// Mcont counts every taxed row, including ones not written.
									// Rows Q1 to Q4 are written, or only Q1 to Q3 when an exempt
									// row needs a slot.
									if (Mcont<5) {
										gestorIMP.GrabaTmp("Q", Mcont, "", pcWL[0],lcW0,lcW1,lcW2,lcW3,lcW4,lcW5,lcW6, "", "", 0);
									}
								} else {
									if (Mcont<4) {
										gestorIMP.GrabaTmp("Q", Mcont, "", pcWL[0],lcW0,lcW1,lcW2,lcW3,lcW4,lcW5,lcW6, "", "", 0);
									}
								}
							}			
						} while (lcMI.moveToNext());
					}
					lcMI.close();
					//// Si hubo Financieros y no hubo fila para ese IVA lo pintamos a parte
					//// con espacios en Base, Dto y %Impto
					if (lFinan && lFilaOk==false) {
						lcAux=MdShared.Repite(" ", 9)+" "+MdShared.Repite(" ", 8)+" "+
								fFormataImp(oPedidosCab.getdFinImp(), 5, 2)+" "+ 
								fFormataAImp(oPedidosCab.getFinPorIva(), 2, 2)+" "+ 
								fFormataImp(oPedidosCab.getFinCiva(), 5, 2)+" ";
						String lcW5="";
						String lcW6="";
						if (oPedidosCab.getFinCreq()==0) {
							lcW5=MdShared.Repite(" ", 5);
							lcW6=MdShared.Repite(" ", 8);
						} else {
							lcW5=fFormataAImp(oPedidosCab.getFinPorReq(), 2, 2);
							lcW6=fFormataImp(oPedidosCab.getFinCreq(), 5, 2);
						}
						pcWL[0]=lcAux+lcW5+" " + lcW6;
						if (pcWL[0].length()>60) {
							pcWL[0]=pcWL[0].substring(0, 60);
						}
						// The standalone financial row goes in the slot after the last taxed row,
						// with the same 4-row or 3-row limit.
						int lcVQ=Mcont+1;
						//// Solo se pintan 4 filas, si hay exentos, dejamos una para esa fila, sino 
						//// se pueden pintar 5 filas
						if (lExento==false) {
							if (lcVQ<5) {
								gestorIMP.GrabaTmp("R", lcVQ, "", pcWL[0],"", "", "",
										"", "", "", "", "", "", 0);
							}
						} else {
							if (lcVQ<4) {
								gestorIMP.GrabaTmp("R", lcVQ, "", pcWL[0],"", "", "",
										"", "", "", "", "", "", 0);							
							}
						}
					}
					
					/// Existía valorada
					if (lExento==true) {
						pcWL[0]=fFormataImp(fBaseEx, 6, 2)+" "+
								fFormataImp(fDtoEx,4, oGeneral.getDeciDto())+" "+
								fFormataImp(fImpEx, 5, 2)+"  Exto.";
						gestorIMP.GrabaTmp("S", 0, "", pcWL[0],"", "", "","", "", "", "", "", "", 0);
					}
				}
				
				////// PIE con el Total y lo PAGADO
				String lcPag="";
				// A "Pedido" has no paid amount, so 11 spaces hold that column's place.
				if (oPedidosCab.getDocDoc().trim().equals("Pedido")!=false) {
					lcPag=MdShared.Repite(" ", 11);
				} else {
					lcPag=fFormataImp(MdShared.Redondea(oPedidosCab.getPagado(),2), 7, 2);
				}
				
				if (pcDos.trim().equals("1")!=false) {
					gestorIMP.GrabaTmp("T", 0, "", MdShared.Repite(" ", 60), "", "", "","", "", "", "", "", "", 0);
				}

				if (oPedidosCab.getDocDoc().trim().equals("Pedido")!=false) {
					lcAux="TOTAL "+pcDocuCAB+"   ";
				} else {
					if (pcDos.trim().equals("1")) {
						lcAux="TOTAL           ENTREGADO";
					} else {
						if (oPedidosCab.getTipoDoc().trim().equals("D")!=false && pcShLicencia.trim().equals("SDM")) { //// Si es una R pone DEVOL.
							lcAux="   TOTAL DEVOL.      ENTREGADO";
						} else {
							lcAux="   TOTAL          PAGADO";
						}
					}
				}
					
				gestorIMP.GrabaTmp("T", 0, "d", lcAux,"", "", "","", "", "", "", "", "", 0);//// 30 Caracteres Izquierda
				
				lcAux=" "+fFormataImp(pdTOTAL, 7, 2)+MdShared.Repite(" ", 5)+lcPag+MdShared.Repite(" ", 4);
				// The totals line is kept to 30 characters, matching the "d" rows.
				if (lcAux.length()>30) {
					lcAux=lcAux.substring(0, 30);
				}
				gestorIMP.GrabaTmp("T", 1, "d", lcAux,fFormataImp(pdTOTAL, 7, 2), lcPag,"","", "", "", "", "", "", 0);//// 30 Caracteres Izquierda
				if (pcDos.trim().equals("1")==false) {
					lcAux=MdShared.Repite(" ", 9)+"Conforme Cliente"+ MdShared.Repite(" ", 9) + "Conforme Vendedor"  + MdShared.Repite(" ", 9); 
					gestorIMP.GrabaTmp("U", 0, "s", lcAux,"", "", "","", "", "", "", "", "", 0);
				}
				lcAux=MdShared.Repite(" ", 60);
				gestorIMP.GrabaTmp("V", 0, "", lcAux,"", "", "","", "", "", "", "", "", 0);
				lcAux=MdShared.Repite(" ", 60);
				gestorIMP.GrabaTmp("V", 0, "", lcAux,"", "", "","", "", "", "", "", "", 0);
				//// Datos del proveedor o forma de pago
				if (!oPedidosCab.getProveedor().trim().equals("")) { /// Proviene de un proveedor
					lcAux="";
					if (!oPedidosCab.getAlbaranNE().trim().equals("")) {
						lcAux=lcAux+"Alb.Entrada : "+oPedidosCab.getAlbaranNE().trim() +
						MdShared.Repite(" ", (15-oPedidosCab.getAlbaranNE().trim().length()));
					}
					if (!oPedidosCab.getPedidoNE().trim().equals("")) {
						lcAux=lcAux+"  Num.Pedido  : "+oPedidosCab.getPedidoNE().trim() +
						MdShared.Repite(" ", (15-oPedidosCab.getPedidoNE().trim().length()));
					}
				} else {
					/// Si el documento es una FACTURA
					if (oPedidosCab.getDocDoc().trim().equals("Factura")!=false) {
						if (pcDos.trim().equals("1")!=false) {	///  En la 2ª vuelta no interesa imprimir la forma de pago		
							lcAux="";
					    } else { /// Es la primera vuelta, necesitamos la forma de pago
							lcAux="";
							String lcSQL="SELECT fcFopNombre FROM ForPago WHERE ForPago.fiFopCodigo = "
								+ String.format(Locale.getDefault(), "%d",oPedidosCab.getForPago());
							Cursor lcPP=db.rawQuery(lcSQL, null);
							// If several payment methods share the code, the last one read wins.
							if (lcPP.moveToFirst()!=false) {
								do {
									lcAux=lcPP.getString(0);
								} while (lcPP.moveToNext());	
							}
							lcPP.close();
						}
					} else {
						lcAux="";
					}
				}
				
				//// Si la descripción es mayor de 60 la truncamos y si no la completamos con espacios
				if (lcAux.length()>60) {
					lcAux=lcAux.substring(0, 60);
				} else {
					lcAux=MdShared.RPAD(lcAux, 60);
				}
				gestorIMP.GrabaTmp("X", 0, "", lcAux,"", "", "","", "", "", "", "", "", 0);
				
				//// Si TXTPIE1 no está vacío se añade en otra fila
				if (pcTXTPIE1.trim().equals("")==false) {
					gestorIMP.GrabaTmp("X", 0, "", pcTXTPIE1,"", "", "","", "", "", "", "", "", 0);
				}
				return true;
			}
		} catch (Exception e) {
			return false;
		}	
	}
	
	///// Rutina que totaliza las cantidades con el objeto y cursor correspondientes.
	////  Necesaria para conocer al principio cuantas hojas de papel utilizaremos y las líneas
	private void TestOcupa() {
		try {
			String lcSql="SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
			Cursor pTestokGestor=db.rawQuery(lcSql, null);
			if (pTestokGestor.moveToFirst()!=false) {
				do {
					String tTIPO=pTestokGestor.getString(0);
					if (tTIPO.trim().equals("C")!=false || tTIPO.trim().equals("D")!=false || tTIPO.trim().equals("F")!=false) {
						// The counters are added to and never reset, so a second call on the same
						// instance adds to the earlier totals.
						piXXCab=piXXCab+1;
					}
					if (tTIPO.trim().equals("L")!=false || tTIPO.trim().equals("M")!=false ) {
						piXXLin=piXXLin+1;
					}
					if (tTIPO.trim().equals("N")!=false || tTIPO.trim().equals("P")!=false ||
						tTIPO.trim().equals("Q")!=false || tTIPO.trim().equals("R")!=false ||
						tTIPO.trim().equals("S")!=false || tTIPO.trim().equals("T")!=false ||
						tTIPO.trim().equals("U")!=false || tTIPO.trim().equals("V")!=false ||
						tTIPO.trim().equals("X")!=false ) {
						piXXPie=piXXPie+1;
					}
				} while (pTestokGestor.moveToNext()) ;
			}	
			pTestokGestor.close();
			piXXCorte=6;
			//// Si la factura está valorada, el PIE1 se encuadra en una sola línea
			//// de 60 caracteres si no vale 0 y sino 1.
			if (pcFValorada.trim().equals("0")!=false) {
				piXXLibre=0;
			} else {
				piXXLibre=1;
			}
			piHuecoP=piXXPapel-piXXCab-piXXPie-piXXCorte;		/// Lineas disponibles en 1ª Página
			// Worked example: with piXXPapel=60, 8 header rows, 12 footer rows and piXXCorte=6,
			// piHuecoP is 34. With 100 detail lines, piHuecoG is (60-8-6)-3=43 and Minuto_Secret
			// is 100/43=2. Sheets 0 and 1 get 43 lines each, and lcHUN=100%43=14. That fits under
			// 34, so piLinporPag[2]=14.
			if ((piXXPapel-piXXCab-piXXPie-piXXCorte)>(piXXLin+piXXLibre)) {  /////// Todo cabe en una hoja
				piLinporPag[0]=piXXLin+piXXLibre;
			} else {
				int j=0;
				piHuecoG=(piXXPapel-piXXCab-piXXCorte)-3;
				// If piHuecoG is 0 this division throws, and the empty catch leaves piLinporPag
				// with whatever it held before.
				int Minuto_Secret=(piXXLin+piXXLibre)/piHuecoG;
				if (Minuto_Secret>=1) {	//// La cantidad de lineas es >= que una hoja o superior
					// Detail that equals piHuecoG, or exceeds it by one, is split into two sheets,
					// the first taking piHuecoP lines.
					if ((piXXLin+piXXLibre)==piHuecoG || (piXXLin+piXXLibre)==piHuecoG+1) {
						piHuecoP=(piXXPapel-piXXCab-piXXPie-piXXCorte);		/// Lineas disponibles en 1ª Página
						piLinporPag[0]=piHuecoP;
						piLinporPag[1]=(piXXLin+piXXLibre)-piHuecoP; //// Toda la diferencia para la 2ª hoja
					} else {	//// Caso Factura larga con varias hojas	
						for (int i = 0; i < Minuto_Secret; i++) {
							// piLinporPag has 50 entries, so j+1 must stay below 50. Otherwise the
							// write throws and the empty catch swallows it.
							piLinporPag[i]=piHuecoG;
							j=j+1;
						}
						int lcHUN=(piXXLin+piXXLibre)%piHuecoG;
						//// Como la ultima hoja se llena como maximo hasta la altura del huecoP
						//// habría que partir la salida
						if (lcHUN>piHuecoP) {
							piLinporPag[j]=piHuecoP; 		//// Las lineas que caben en la primera parte de la última hoja
							piLinporPag[j+1]=lcHUN-piHuecoP; //// Las líneas restantes para la segunda parte de la hoja
						} else {
							piLinporPag[j]=lcHUN; 	//// Como no llega a la segunda zona pone todo
						}
					}
				} else {	
					piLinporPag[0]=piHuecoP;
					piLinporPag[1]=(piXXLin+piXXLibre)-piHuecoP; //// Toda la diferencia para la 2ª hoja
				}
			}
			
		} catch (Exception e) {
		}
	}



	//   Carga los textos de cabecera y pie según el documento: de TextosImp
	//   o, si viene de un proveedor, de Neproveedores
	private void CargaParamCAB() {
		try {
			pcTipoDoc=oPedidosCab.getDocDoc();
			if (oPedidosCab.getProveedor().trim().equals("")!=false) {
				// The agent code is zero-padded to 3 digits. When several rows match, the last one
				// read fills the texts.
				String ccSql="SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = "+String.format(Locale.getDefault(), "%03d", oGeneral.getAge())+
				 " AND TextosImp.fcTxtDos = ?";
				// Columns are read by position from SELECT *, so they depend on the column order
				// of TextosImp.
				Cursor ldocCAB=db.rawQuery(ccSql, new String[] {String.valueOf(pcDos)});
				if (ldocCAB.moveToFirst()) {
					do {
						pcTXTCAB1=ldocCAB.getString(2);
						pcTXTCAB2=ldocCAB.getString(3);
						pcTXTCAB3=ldocCAB.getString(4);
						pcTXTCAB4=ldocCAB.getString(5);
						pcTXTCAB5=ldocCAB.getString(6);
						pcTXTPIE1=ldocCAB.getString(7);
					} while (ldocCAB.moveToNext()) ;
				}
				ldocCAB.close();
			} else {
				String ccSql="SELECT * FROM Neproveedores WHERE fcNEProProv = ?";
				// Columns are read by position from SELECT *, so they depend on the column order
				// of Neproveedores.
				Cursor ldocCAB=db.rawQuery(ccSql, new String[] {oPedidosCab.getProveedor()});
				if (ldocCAB.moveToFirst()) {
					do {
						pcTXTCAB1=ldocCAB.getString(5);
						pcTXTCAB2=ldocCAB.getString(6);
						pcTXTCAB3=ldocCAB.getString(7);
						pcTXTCAB4=ldocCAB.getString(8);
						pcTXTCAB5=ldocCAB.getString(9);
						pcTXTPIE1=ldocCAB.getString(7);
					} while (ldocCAB.moveToNext()) ;
				}
				ldocCAB.close();
			}
		} catch (Exception e) {
			Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
		}	
	}



}
