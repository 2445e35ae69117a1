package quaritix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorAlbCirCab;
import quaritix.bbdd.GestorAlbCirLin;
import quaritix.bbdd.GestorArt;
import quaritix.bbdd.GestorArtiDat;
import quaritix.bbdd.GestorArtiGas;
import quaritix.bbdd.GestorNEArt;
import quaritix.bbdd.GestorPedCAB;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Agente;
import quaritix.beans.AlbCirCab;
import quaritix.beans.AlbCirLin;
import quaritix.beans.ArtiDat;
import quaritix.beans.ArtiGas;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.TmpONE;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements
        ArtiDialogFragment.onSubmitListener,
        FinDialogoFragment.onSubmitListener,
        DialogoEAN.onSubmitListener,
        DialogoBarras.onSubmitListener,
        WSComprobarExiPed.AsyncResponse {

    /**
     * These fields are static, so every instance of the fragment shares the same order key.
     */
    private static String pcShPedido;
    private static float pdShNumero;
    private static String pcShEmisor;
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static int piTabNego;

    TextView tvDescripcion, tvRes, tvTacto;
    EditText etPrese;

    AutoCompleteTextView etArticulo;

    private String pcProvNota, pcCodArt, pcPrese, pcAgruBarras, pcHoja,pcDos;
    private int piFoco;
    private boolean plHayImg, plBarras, plShCatalogo, plShVentaCata, plYaArti, plTesteandoEAN;
    /**
     * These are static too; a flag set through one instance is seen by the next.
     */
    private static boolean plModLin,plPedImp;

    private General oGeneral;
    private AlbCirLin oAlbCirLin;
    private AlbCirCab oAlbCirCab;
    private Articulo oArticulo, oArtEnv;
    private Agente oAgente;
    private ArtiDat oArtiDat;
    private ArtiGas oArtiGas;
    private PedidosCab oPedidosCab;

    //DIALOGOS
    DialogoEAN EANDialogo;

    //GESTORES
    private SQLiteDatabase db;
    private GestorTmpONE gestorONE;
    private GestorArt gestorART;
    private GestorNEArt gestorNEART;
    private GestorArtiDat gestorARTDAT;
    private GestorArtiGas gestorARTIGAS;
    private GestorAlbCirCab gestorALBCIRCAB;
    private GestorAlbCirLin gestorALBCIRLIN;
    private GestorPedCAB gestorPEDCAB;

    /********************************************************************/
public boolean TestArticulo() {
    String pcRes = "";
    boolean plRes = false;

    try {
        plHayImg = false; //limpio en cada nuevo test por si acaso

        etArticulo.setText(pcCodArt);
        etPrese.setText(pcPrese);

        // The ArtiGas checks run only when character 17 of getFun() is "1". A shorter string
        // throws, and the catch makes the test return false.
        if (oGeneral.getFun().substring(17, 18).trim().equals("1")) {
        //Obtiene ArtiGas y valido si es subvencionado

            oArtiGas = gestorARTIGAS.leer(pcCodArt, pcPrese);
            if (oArtiGas != null) {
                if (oArtiGas.getcGesAlbCir().trim().equals("1")) {
                    //Gestiona albaran de circulacion. Obtengo el abierto
                    pcHoja = AlbCirAbierto();
                    // With no open sheet the message is set, but the checks below still run and
                    // may replace it.
                    if (pcHoja.trim().equals("")) {
                        pcRes = "Ning\u00ef\u00bf\u00bdn albar\u00ef\u00bf\u00bdn de circulaci\u00ef\u00bf\u00bdn abierto";
                    } else {
                        //Me aseguro de que está grabado en el pedido
                        gestorPEDCAB.GrabaAlbCir(pcShPedido,
                                piShEjer,
                                pcShSerie,
                                piShCentro,
                                StringToInteger(pcShEmisor),
                                pdShNumero,
                                pcHoja);
                    }

                    // Order and article must agree on subsidy: an order with "1" needs article
                    // boni "1", and an order with "0" needs boni "0". Any other pair goes on to
                    // the circulation-note checks.
                    if (oPedidosCab.getSubv().trim().equals("1") && oArtiGas.getcBoni().trim().equals("0")) {
                        pcRes = "Articulo no subvencionado";
                    } else if (oPedidosCab.getSubv().trim().equals("0") && oArtiGas.getcBoni().trim().equals("1")) {
                        pcRes = "Articulo subvencionado";
                    } else {
                        oAlbCirCab = gestorALBCIRCAB.leer(pcHoja);
                        //Leo el albarán de circulacion
                        if (oAlbCirCab != null) {
                            //Verifico si esta abierto
                            if (oAlbCirCab.getcSWOpen().trim().equals("0")) {
                                pcRes = "Albar\u00ef\u00bf\u00bdn de circulaci\u00ef\u00bf\u00bdn cerrado.";
                            } else {
                                //Leo la linea de albaran de circulacion
                                oAlbCirLin = gestorALBCIRLIN.Leer(pcHoja, pcCodArt, pcPrese);
                                if (oAlbCirLin == null) {
                                    pcRes = "Articulo no existe en albar\u00ef\u00bf\u00bdn de circulaci\u00ef\u00bf\u00bdn";
                                }
                            }
                        } else {
                            pcRes = "No existe albar\u00ef\u00bf\u00bdn de circulaci\u00ef\u00bf\u00bdn";
                        }
                    }
                }
            }
        }

        //SI NO GESTIONA DOS NO GRABA
        if (pcDos.trim().equals("1") && oArticulo.getDOS().trim().equals("0")) {
            pcRes = "No gestina RECIBO.";
        } else {

            if (!pcProvNota.trim().equals("")) {
                //SOLO ME INTERESA QUE ESTE VINCULADO
                if (gestorNEART.VinculadoProd(pcProvNota, pcCodArt, pcPrese) == 0) {
                    //no esta vinculado
                    pcRes = "(No vinculado)";
                }
                // With a provider, negotiation is checked only when the article is linked to it.
                if (pcRes.trim().equals("")) {
                    if (piTabNego != 0) {
                        if (!SiNegociado(pcCodArt, pcPrese)) {
                            pcRes = "(No Negociado)";
                        }
                    }
                }

            }  else {
                    // Without a provider only the negotiation table applies, and only when
                    // piTabNego is not 0.
                    if (piTabNego != 0) {
                        if (!SiNegociado(pcCodArt, pcPrese)) {
                            pcRes = "(No Negociado)";
                        }
                    }
                }

            //SI ES PEDIDO IMPORTADO, SOLO SE PUEDE MODIFICAR LA LINEA
            if (pcRes.trim().equals("")){
                // An imported order rejects new articles; plModLin lets one line modification
                // through.
                if (plPedImp && !plModLin){
                    pcRes = "(Pedido Importado)";
                }
            }
        }
        // Any non-empty pcRes rejects the article.
        if (pcRes.trim().equals("")) {
            //ENTRA AQUI CUANDO PASA TODAS LAS VALIDACIONES
            if (gestorART.TieneIMG(pcCodArt, pcPrese)) {
                plHayImg = true;
            }
            plRes = true;
            // plModLin is reset on both outcomes, so it covers a single test only.
            plModLin = false;
        } else {
            DialogoAviso("Articulo no gestionable", pcRes, "", false);
            etArticulo.setText("");
            plModLin = false;
        }
    } catch (Exception e) {
        Toast.makeText(getActivity(), "TestArticulo()  " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
    return plRes;
} //TestArticulo

     /**********************************************************************/
     private void PintaArticulo(){
      //despues de leido el articulo....
      try
       {tvDescripcion.setText(oArticulo.getDes());
        tvRes.setText(oArticulo.getRes());

        tvTacto.setText("");
        // plYaArti marks that an article has been shown.
        plYaArti = true;
        } catch (Exception e) {
             Toast.makeText(getActivity(), "PintaArticulo()  " + e.getMessage(), Toast.LENGTH_LONG).show();
             }
     }//PintaArticulo

     /************************************************************
      *  Devuelve tarifa de oArticulo segun, tari de oPedidosCab *
     ************************************************************/
private float BuscaTarifa() {
  float tar = 0;
  try {
       // A tari outside 1 to 6 leaves the tariff at 0.
       switch (oPedidosCab.getTari()) {
        case 1: tar = oArticulo.getTar1();
                break;
        case 2: tar = oArticulo.getTar2();
                break;
        case 3: tar = oArticulo.getTar3();
                break;
        case 4: tar = oArticulo.getTar3();
                break;
        case 5: tar = oArticulo.getTar3();
                break;
        case 6: tar = oArticulo.getTar6();
                break;
        default:break;
        }
   } catch (Exception e)
        {Toast.makeText(getActivity(),"PintaArticulo()  " + e.getMessage(),Toast.LENGTH_LONG).show();}
  return tar;
}

  /**********************************************************
   ***                  CONSULTA                          ***
   **********************************************************/
  public void consultaArticulos() {
        String pcPresiSDepar="";
        try {
            // Presentations are passed only when focus index is 2 and the typed code has
            // presentations; otherwise an empty string is sent.
            if (piFoco==2 && !(etArticulo.getText().toString().trim().equals(""))) {
                if (TienePrese(etArticulo.getText().toString())) {

                          pcPresiSDepar = etArticulo.getText().toString();

                }
            }

            Intent i = new Intent(getActivity(), FrmConArtVenta.class);

            i.putExtra("proveedor", pcProvNota);
            i.putExtra("agevar", oAgente.getVAR());
            i.putExtra("tipo", oPedidosCab.getDocDoc().trim());
            i.putExtra("decican", oGeneral.getDeciCan());
            i.putExtra("presentaciones", pcPresiSDepar);
            i.putExtra("Tabnego", piTabNego);

            startActivityForResult(i, 1);

        } catch (Exception e) {
             Toast.makeText(getActivity(), "ConsultaArticulos() " + e.getMessage(), Toast.LENGTH_LONG).show();
  }
 }//consultarArticulos

  /////////////////////////////////////////
  public void consultaCatalogo() {
      try {
                   //NECESITO GUARDAR EN PREFERENCES PARA RX
          int catego=1;
          // commit() writes synchronously, so both flags are stored before FrmGridViewCata starts.
          SharedPreferences preferences = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
          preferences.edit().putBoolean("siCata",false).commit();
          preferences.edit().putBoolean("filtros",false).commit();

        // creando el intent
          Intent i = new Intent(getActivity(), FrmGridViewCata.class);
          // Inicializamos Bundles
          Bundle bundle = new Bundle();

          bundle.putInt("CODIGO", catego);
          bundle.putInt("filtro", 1);
          bundle.putInt("Lineas", 1);

          bundle.putString("cpedido", pcShPedido);
          bundle.putString("cprove", pcProvNota);

          bundle.putInt("piTabNego", piTabNego);

          i.putExtras(bundle);

          // The result comes back with request code 6; consultaArticulos uses 1.
          startActivityForResult(i, 6);

      } catch (Exception e) {
             Toast.makeText(getActivity(), "ConsultaCatalogo() " + e.getMessage(), Toast.LENGTH_LONG).show();
  }
 }//Consulta catálogo

  /////////////////////////////////////////
 public void pulsadoCatalogo(){
             //Recogo el código articulo y la presentacion que me vienen
             SharedPreferences preferences = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);

             // Missing keys give empty code and presentation.
             pcCodArt=preferences.getString("codigoArt", "");
             pcPrese=preferences.getString("presentacion", "");

             // The catalogo flag defaults to true and ventacata to false when absent.
             plShCatalogo=preferences.getBoolean("catalogo", true);
             plShVentaCata=preferences.getBoolean("ventacata", false);
             // Code and presentation are removed once read, so a later call does not pick up the
             // same article; catalogo and ventacata are kept.
             preferences.edit().remove("codigoArt").remove("presentacion").commit();
     }


  /****************************************************************
   ****                 LIMPIA PANTALLA DE AUTOCOMPLETADO ********
   ****************************************************************/
 public void Limpia(){
     try {
            gestorONE.Acerado();
            etArticulo.setText("");
            // "000" is the empty presentation in the same three-digit form used for barcode reads.
            etPrese.setText("000");
            tvDescripcion.setText("");
            tvRes.setText("");

            ActiPanta(true);
            etArticulo.requestFocus();
        } catch (Exception e) {
                 Toast.makeText(getActivity(),"limpia()  " + e.getMessage(),Toast.LENGTH_LONG).show();
              }
    }//Limpia;

    /**********************************************************************
     ***  Retorna si existe o no el articulo. Segun codArt + prese, leido
     **********************************************************************/
 private boolean leeArt(String pcCod, String pcPre) {
     boolean plRes = false;
     try {
            oArticulo = gestorART.leeArt(pcCod, pcPre, true);
            if (oArticulo != null) {
                plRes = true;
                // ActiPanta gets false when the article exists and true when it does not.
                ActiPanta(false);
                } else {
                  ActiPanta(true);
                }
        } catch (Exception e) {
                Toast.makeText(getActivity(), "leeArt() " + e.getMessage(), Toast.LENGTH_LONG).show();
              }
    return plRes;
  }//leeArticulo

/**********************************************************************/
private boolean leeArtDat(String pcCod,String pcPre) {
try {
  oArtiDat = gestorARTDAT.leer(pcCod, pcPre);
  if (oArtiDat != null) {
        return true;
    } else {
             return false;
    }
 } catch(Exception e){
      Toast.makeText(getActivity(),"leeArtDat() " + e.getMessage(),Toast.LENGTH_LONG).show();
      return false;
   }
}//leeArtDAT

/**********************************************************************/
private boolean leeArtEnv(String pcCod, String pcPre) {
        try {
            oArtEnv = gestorART.leeArtEnva(pcCod, pcPre);
            if (oArtEnv != null) {
                return true;
            } else {
                return false;
            }
         } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
         }
}
private boolean TienePrese(String pcCod){
        boolean plRes = false;
        try {
               // The code is padded to 10 before the presentation lookup.
               pcCod = MdShared.LPAD(pcCod,10);
               plRes = gestorART.TienePrese( pcCod);
            } catch (Exception e) {
                  Toast.makeText(getActivity(), "PintaArticulo()  " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        return plRes;
}
/**********************************************************************/
private boolean SiNegociado(String prod, String pres) {
   int liPresent = 0, liDivi = 0, liFam = 0, liSubf = 0, liGrup = 0, liFabri = 0, liMarca = 0, liSeccion = 0;
   boolean plRes =false;
   int liRegs;
   Cursor cursor;
   String pcExc, pcSQL;

   Locale locale = Locale.getDefault();
        try {
               liPresent = StringToInteger(pres);
               pcSQL = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc "
                     + "FROM Articulos WHERE Articulos.fcArtCodigo = '" + MdShared.LPAD(prod, 15).replace("'", "''")
                     + "' AND Articulos.fiArtPrese = " + String.format(locale,"%d",liPresent);

               cursor = db.rawQuery(pcSQL,null);
               //Nos aseguramos de que existe al menos un registro
               if(cursor.moveToFirst()){
                  // If several Articulos rows match, the values of the last one are kept.
                  do{liDivi    = cursor.getInt(2);
                     liFam     = cursor.getInt(0);
                     liSubf    = cursor.getInt(1);
                     liGrup    = cursor.getInt(3);
                     liMarca   = cursor.getInt(5);
                     liFabri   = cursor.getInt(4);
                     liSeccion = cursor.getInt(6);
                    }while(cursor.moveToNext());
                    // liRegs is 1 only when the article row exists. A missing row or a failed
                    // query returns false without reading NegoLin.
                    liRegs = 1; } else {
                                       liRegs = 0;
                                       liDivi = 0; liFam = 0; liSubf = 0; liGrup = 0; liMarca = 0; liFabri = 0; liSeccion = 0;
                              }
               cursor.close();

             } catch (Exception e) {
                  Toast.makeText(getActivity(),"SiNegociados() " + e.getMessage(),Toast.LENGTH_LONG).show();
                  liRegs = 0;
                  }

     if (liRegs == 1) {
       try {
         // It stays all spaces only when no level matches, and then the exception lookup is
         // skipped.
         pcExc = MdShared.Repite(" ", 80);

         //     NIVEL 1 ARTICULOS
         if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(locale,"%d",piTabNego) +
                           " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(prod,15-0).replace("'", "''")
                           + "' AND NegoLin.fiNegPres = " + String.format(locale,"%d",liPresent)) > 0) {
             // Each level writes its values at fixed positions in an 80-character key. Here it is
             // the code padded to 15, the presentation in four digits and 61 spaces, e.g.
             // presentation 5 gives "0005": 15 + 4 + 61 = 80.
             pcExc = MdShared.LPAD(prod,15-0) + String.format(locale,"%04d",liPresent) + MdShared.Repite(" ", 61);
             plRes = true;
         }

         //  NIVEL 1 TODAS LAS PRESENTACIONES
         if (!plRes ) {
             if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(locale,"%d",piTabNego) +
                            " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(prod,15).replace("'", "''")
                            + "' AND NegoLin.fiNegPres = 1000") > 0) {
                 // A NegoLin presentation of 1000 covers every presentation of the code, and the
                 // key carries "1000" in the presentation slot.
                 pcExc = MdShared.LPAD(prod,15-0) + "1000" + MdShared.Repite(" ", 61);
                 plRes = true;
             }
         }

         //     NIVEL 2 DIVISIÓN
         if (!plRes) {
             if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(locale,"%d",piTabNego)
                              + " AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = " + String.format(locale,"%d",liDivi)) > 0) {
                 // Division starts at offset 19 in three digits, e.g. division 7 gives "007": 19 +
                 // 3 + 58 = 80.
                 pcExc = MdShared.Repite(" ", 19) + String.format(locale,"%03d",liDivi) + MdShared.Repite(" ", 58);
                 plRes = true;
             }
         }

         //     NIVEL 3 FAMILIA + SUBFAMILIA
         if (!plRes) {
               if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(locale,"%d",piTabNego)
                                + " AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = " + String.format(locale,"%d",liFam)
                                + " AND NegoLin.fiNegSub = " + String.format(locale,"%d",liSubf)) > 0) {
                   // Family and subfamily start at offset 22, four digits then three: 22 + 4 + 3 +
                   // 51 = 80.
                   pcExc = MdShared.Repite(" ", 22) + String.format(locale,"%04d",liFam) + String.format(locale,"%03d",liSubf)
                           + MdShared.Repite(" ", 51);
                   plRes = true;
               }
         }

         //     NIVEL 4 FAMILIA
         if (!plRes ) {
               if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(locale,"%d",piTabNego) +
                                 " AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " + String.format(locale,"%d",liFam)) > 0) {
                     // Family alone uses the same offset 22 as level 3: 22 + 4 + 54 = 80.
                     pcExc = MdShared.Repite(" ", 22) + String.format(locale,"%04d",liFam)
                              + MdShared.Repite(" ", 54);
                     plRes = true;
               }
         }

         //     NIVEL 5 GRUPO
         if (!plRes ) {
               if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(locale,"%d",piTabNego)
                                + " AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " + String.format(locale,"%d",liGrup)) > 0) {
                  // Group at offset 29: 29 + 3 + 48 = 80.
                  pcExc = MdShared.Repite(" ", 29) + String.format(locale,"%03d",liGrup) + MdShared.Repite(" ", 48);
                  plRes = true;
               }
         }

         //     NIVEL 6 SECCION
         if (!plRes ) {
               if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(locale,"%d",piTabNego)
                               + " AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " + String.format(locale,"%d",liSeccion)) > 0) {
                    // Section at offset 32: 32 + 3 + 45 = 80.
                    pcExc = MdShared.Repite(" ", 32) + String.format(locale,"%03d",liSeccion) + MdShared.Repite(" ", 45);
                    plRes = true;
               }
         }

         //     NIVEL 7 FABRICANTE
         if (!plRes ) {
               if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(locale,"%d",piTabNego)
                               + " AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " + String.format(locale,"%d",liFabri)) > 0) {
                    pcExc = MdShared.Repite(" ", 35) + String.format(locale,"%04d",liFabri) + MdShared.Repite(" ", 42);
                    plRes = true;
               }
         }

         //     NIVEL 8 MARCA
         if (!plRes ) {
               if (ExecuteScalar("SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(locale,"%d",piTabNego) +
                                 " AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " + String.format(locale,"%d",liMarca)) > 0) {
                    // Brand at offset 38: 38 + 3 + 39 = 80.
                    pcExc = MdShared.Repite(" ", 38) + String.format(locale,"%03d",liMarca) + MdShared.Repite(" ", 39);
                    plRes = true;
               }
         }

         // BUSCO EXCEPCION
         if(plRes){
            // The exception key is "A" plus the first 79 characters of the 80-character pcExc. A
            // matching NegoExc row for this code and presentation withdraws the negotiation found
            // at whichever level matched.
            pcSQL = "SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = 'A" + pcExc.substring(0,0 + 79).replace("'", "''")
                  + "' AND NegoExc.fcNegExcCodigo = '" + MdShared.LPAD(prod,15).replace("'", "''")
                  + "' AND NegoExc.fiNegExcDE = " + String.format(locale,"%04d",liPresent);

            if(ExecuteScalar(pcSQL) > 0){ plRes = false; }
         }
       } catch (Exception e) {
            Toast.makeText(getActivity(),"SiNegociado() " + e.getMessage(),Toast.LENGTH_LONG).show();
            plRes = false;
       }

      } else {  plRes = false; }//liRegs == 1

return plRes;
}//SiNegociado

/**********************************************************************
 ***  Devuelve el numero de registros de la consulta (-1 si falla)
 **********************************************************************/
 public int ExecuteScalar(String pcSQL) {
     int liDevol = 0;
             // rawQuery sits outside the try, so a failing query throws to the caller instead of
             // returning -1. In SiNegociado the surrounding catch turns that into false.
             Cursor cursor = db.rawQuery(pcSQL, null);
            try {
                   if (cursor.moveToFirst()) {
                       do {
                          // Rows are counted by stepping through the cursor. Callers only test >
                          // 0, so -1 acts as no match.
                          liDevol = liDevol + 1;
                       } while (cursor.moveToNext());
                   }
                   cursor.close();
            } catch (Exception e) {
                      liDevol = -1;
                      cursor.close();
            }

     return liDevol;
}// ExecuteScalar
/**********************************************************************/

 @Override
 public void setOnSubmitListener(String arg,TmpONE oTmpONE,int id) {
        // Cleared on entry, so every outcome ends the EAN reading flagged by DialogoEAN.
        plTesteandoEAN=false;
    try {
           // Any arg other than LeeBarras, Maximo or Cancelar only closes the dialog.
           if (arg.trim().equals("LeeBarras")) {
                 //RECIBO UN OTmpONE
                 pcCodArt = oTmpONE.getCodArt();
                 // The presentation is kept as three digits, e.g. 5 gives "005", the same form
                 // Limpia writes as "000".
                 pcPrese = String.format(Locale.getDefault(), "%03d", oTmpONE.getPress());
                 pcAgruBarras = oTmpONE.getAgru();
                 plBarras = true;

                 if (leeArt(pcCodArt, pcPrese)) {
                     //AHORA DEBO DE PASAR TEST
                     if (TestArticulo()==true) {
                        PintaArticulo();
                        // The order check runs only after the article has passed TestArticulo and
                        // been shown.
                        ComprobarArt(pcShPedido, pcCodArt, StringToInteger(pcPrese), "", "", 0, 0);
                        } else {
                                Limpia();
                       }
                } else {
                        // SI NO EXISTE EL ARTICULO NO LO ESCRIBO
                        DialogoAviso("", "Articulo inexistente", "", false);
                        Limpia();
                }

           } else if (arg.trim().equals("Maximo")) {
                        Limpia();

            } else if (arg.trim().equals("Cancelar")) {
                       Limpia();
           }
        //Cierro
        EANDialogo.dismiss();
         } catch (Exception e) {
                Toast.makeText(getActivity(), "setOnSubmitListener()  " + e.getMessage(), Toast.LENGTH_LONG).show();
                EANDialogo.dismiss();
        }
}

     /**********************************************************************
      ***  DIALOGO
      **********************************************************************/
private void DialogoEAN(String pcLeidoCodigo) {
        try {
             // Set before the dialog opens; setOnSubmitListener clears it whatever the result.
             plTesteandoEAN = true;

             //SI ENTRA AQUI ES QUE HA LEIDO UN CODIGO EAN
             EANDialogo = new DialogoEAN();
             // Results come back to this fragment through setOnSubmitListener.
             EANDialogo.mListener = this;
             // Not cancellable, so back press or an outside touch does not close it.
             EANDialogo.setCancelable(false);

             EANDialogo.pcLeido = pcLeidoCodigo;
             EANDialogo.pcYaArticulo ="";
             EANDialogo.piYaPress =0;
             EANDialogo.db = db;

             EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
             EANDialogo.piDeciCan = oGeneral.getDeciCan();

             EANDialogo.gestorONE = gestorONE;
             EANDialogo.oGeneral = oGeneral;
             // Takes character 30 of the agent's VAR. A shorter string throws and the dialog is
             // not shown.
             EANDialogo.pcLoteAnt = oAgente.getVAR().substring(30,31);

             EANDialogo.show(getFragmentManager(),"");

             } catch (Exception e) {
                    Toast.makeText(getActivity(),"DialogoEAN()  " + e.getMessage(),Toast.LENGTH_LONG).show();
                   }
  }



  }//Fin frmLineas
