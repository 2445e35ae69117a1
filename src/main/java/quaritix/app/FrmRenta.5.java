package quaritix.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import quaritix.beans.General;
import quaritix.beans.MdShared;

// Rutinas de lectura de las escalas de ofertas y de precios por cantidad.
public class FrmRenta extends Activity {

   // ---- Atributos de la clase ----
   private SQLiteDatabase    db;
   private       General     oGeneral;

   // ------------------------
   // Resultados de la lectura de ofertas
   private int   piApl10   = 0;
   private float pdCan07   = 0;
   private float pdAdi07   = 0;
   private float pdPre10   = 0;


   // ------------------------
   // Lee los campos de ofertas y se asigna.
   // Si la oferta no se encuentra, pdPre10 se deja en cero
   private void pLeeCanPreOfe10( float pdNumOfe10, float pdCant07 ) {
      // Every matching row overwrites the result, so the last row read decides piApl10 and
      // pdPre10. A row whose quantity reaches all ten limits keeps the price from the previous
      // row, or zero if it is the first row. With a zero quantity neither field is touched, so
      // both keep their earlier values. When no row matches, both become zero.
      String lsSql;
      Cursor lrs;
      float  ldPre10 = 0;
      int    liApl10 = 0;

      // si la cantidad es negativa lo convertimos a numero positivo
      if ( pdCant07 < 0 ) pdCant07 = 0 - pdCant07;

      // Si la cantidad es cero, ni siguiera la buscamos
      if ( pdCant07 != 0 ) {
         // Buscamos la oferta
         lsSql = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", (int) pdNumOfe10);
         // The offer number is truncated to an integer and zero-padded to three digits, so 7.9
         // becomes "007".
         lrs   = db.rawQuery(lsSql, null);
         if ( lrs.moveToFirst() ) {
            ldPre10 = 0;
            do {
               // Columns 2 to 11 are the tier limits and columns 12 to 21 the prices of the same
               // tiers. A zero limit closes the scale. With limits 10, 20, 0 and prices 5, 4, 3, a
               // quantity of 15 gets 4 and a quantity of 25 gets 3.
               liApl10 = lrs.getInt(1);
               // Se toma el precio del primer tramo cuyo limite no se alcanza (o esta vacio)
               if ( pdCant07 < lrs.getFloat(2) || lrs.getFloat(2) == 0 ) {
                  ldPre10 = lrs.getFloat(12);
               } else if ( pdCant07 < lrs.getFloat(3) || lrs.getFloat(3) == 0 ) {
                  ldPre10 = lrs.getFloat(13);
               } else if ( pdCant07 < lrs.getFloat(4) || lrs.getFloat(4) == 0 ) {
                  ldPre10 = lrs.getFloat(14);
               } else if ( pdCant07 < lrs.getFloat(5) || lrs.getFloat(5) == 0 ) {
                  ldPre10 = lrs.getFloat(15);
               } else if ( pdCant07 < lrs.getFloat(6) || lrs.getFloat(6) == 0 ) {
                  ldPre10 = lrs.getFloat(16);
               } else if ( pdCant07 < lrs.getFloat(7) || lrs.getFloat(7) == 0 ) {
                  ldPre10 = lrs.getFloat(17);
               } else if ( pdCant07 < lrs.getFloat(8) || lrs.getFloat(8) == 0 ) {
                  ldPre10 = lrs.getFloat(18);
               } else if ( pdCant07 < lrs.getFloat(9) || lrs.getFloat(9) == 0 ) {
                  ldPre10 = lrs.getFloat(19);
               } else if ( pdCant07 < lrs.getFloat(10) || lrs.getFloat(10) == 0 ) {
                  ldPre10 = lrs.getFloat(20);
               } else if ( pdCant07 < lrs.getFloat(11) || lrs.getFloat(11) == 0 ) {
                  ldPre10 = lrs.getFloat(21);
               }
            } while( lrs.moveToNext() );
         }
         lrs.close();

         piApl10 = liApl10;
         pdPre10 = ldPre10;
      }
   }

   // ----------------------
   // Lee la escala de precios de producto
   // Si no se encuentra, pdCan07 y pdAdi07 se dejan en cero
   private void pLeeCanProOfe07( String tipPr11, String lsClaCli20, float pdCant07 ) {
      // pdCan07 and pdAdi07 are always overwritten. They become zero for a zero quantity, for a
      // type other than O or P, or when no row reaches its first tier. pdCan07 receives the
      // reached tier limit from columns 2 to 11, not a price. pdAdi07 receives the matching value
      // from columns 12 to 21.
      String lsSql;
      Cursor lrs;
      float ldPre10 = 0;
      float ldAdi10 = 0;
      String lsClaCli;
      lsClaCli = lsClaCli20;

      // Si la cantidad es negativa la convertimos en positiva
      if ( pdCant07 < 0 ) pdCant07 = 0 - pdCant07;

      // Tipo O: se busca en la escala de ofertas
      if ( tipPr11.trim().equals("O") && pdCant07 != 0 ) {
         // The seventh character of getPlus() decides whether the first 15 key characters are
         // padded with MdShared.RPAD.
         if ( oGeneral.getPlus().substring(6, 7).equals("1") )
         {
            lsClaCli =MdShared.RPAD(lsClaCli20.substring(0, 15), 15) + lsClaCli20.substring(15, lsClaCli20.length());
         }

         // Buscamos la oferta
         lsSql = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
         // The client key must hold at least 85 characters, or substring throws. The lookup key is
         // always 120 characters long: the first 85 of the client key plus 35 spaces.
         lrs   = db.rawQuery(lsSql, new String[] { lsClaCli.substring(0, 85) + MdShared.Repite(" ", 35) });
         if ( lrs.moveToFirst() ) {
            ldPre10 = 0;
            ldAdi10 = 0;
            // Tiers are applied in order and stop at the first one whose limit is above the
            // quantity or whose limit or value is zero. Later tiers are not checked even if they
            // are set. With limits 10, 20, 50 and values 1, 2, 3, a quantity of 25 gives 20 and 2.
            // Any later row that reaches its first tier overwrites earlier results.
            do {
               // Se avanza por los tramos mientras la cantidad alcance el limite y haya valor
               if ( pdCant07 >= lrs.getFloat(2) && lrs.getFloat(2) != 0 && lrs.getFloat(12) != 0 ) {
                  ldPre10 = lrs.getFloat(2);
                  ldAdi10 = lrs.getFloat(12);
                  if ( pdCant07 >= lrs.getFloat(3) && lrs.getFloat(3) != 0 && lrs.getFloat(13) != 0 ) {
                     ldPre10 = lrs.getFloat(3);
                     ldAdi10 = lrs.getFloat(13);
                     if ( pdCant07 >= lrs.getFloat(4) && lrs.getFloat(4) != 0 && lrs.getFloat(14) != 0 ) {
                        ldPre10 = lrs.getFloat(4);
                        ldAdi10 = lrs.getFloat(14);
                        if ( pdCant07 >= lrs.getFloat(5) && lrs.getFloat(5) != 0 && lrs.getFloat(15) != 0 ) {
                           ldPre10 = lrs.getFloat(5);
                           ldAdi10 = lrs.getFloat(15);
                           if ( pdCant07 >= lrs.getFloat(6) && lrs.getFloat(6) != 0 && lrs.getFloat(16) != 0 ) {
                              ldPre10 = lrs.getFloat(6);
                              ldAdi10 = lrs.getFloat(16);
                              if ( pdCant07 >= lrs.getFloat(7) && lrs.getFloat(7) != 0 && lrs.getFloat(17) != 0 ) {
                                 ldPre10 = lrs.getFloat(7);
                                 ldAdi10 = lrs.getFloat(17);
                                 if ( pdCant07 >= lrs.getFloat(8) && lrs.getFloat(8) != 0 && lrs.getFloat(18) != 0 ) {
                                    ldPre10 = lrs.getFloat(8);
                                    ldAdi10 = lrs.getFloat(18);
                                    if ( pdCant07 >= lrs.getFloat(9) && lrs.getFloat(9) != 0 && lrs.getFloat(19) != 0 ) {
                                       ldPre10 = lrs.getFloat(9);
                                       ldAdi10 = lrs.getFloat(19);
                                       if ( pdCant07 >= lrs.getFloat(10) && lrs.getFloat(10) != 0 && lrs.getFloat(20) != 0 ) {
                                          ldPre10 = lrs.getFloat(10);
                                          ldAdi10 = lrs.getFloat(20);
                                          if ( pdCant07 >= lrs.getFloat(11) && lrs.getFloat(11) != 0 && lrs.getFloat(21) != 0 ) {
                                             ldPre10 = lrs.getFloat(11);
                                             ldAdi10 = lrs.getFloat(21);
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            } while( lrs.moveToNext() );
         }
         lrs.close();
      }

      // Tipo P: se busca en la escala de precios PrxTabProCan
      if ( tipPr11.trim().equals("P") && pdCant07 != 0 ) {
         // Clave de 85 caracteres completada con espacios hasta 120
         lsClaCli = lsClaCli.substring(0, 85);
         // 120 minus 85 gives 35 spaces, the same key length as type O.
         lsClaCli = lsClaCli + MdShared.Repite(" ", 120 - lsClaCli.length());

         // Here the padding flag is applied after the key is already cut and padded, so the key
         // stays 120 characters long.
         if ( oGeneral.getPlus().substring(6, 7).equals("1") )
         {
            lsClaCli =MdShared.RPAD(lsClaCli.substring(0, 15), 15) + lsClaCli.substring(15, lsClaCli.length());
         }

         // Buscamos la oferta
         lsSql = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
         lrs   = db.rawQuery(lsSql, new String[] { lsClaCli });
         if ( lrs.moveToFirst() ) {
            // ldPre10 and ldAdi10 are not reset before this loop. They are still zero because
            // types O and P cannot both match.
            do {
               // Se avanza por los tramos mientras la cantidad alcance el limite y haya valor
               if ( pdCant07 >= lrs.getFloat(2) && lrs.getFloat(2) != 0 && lrs.getFloat(12) != 0 ) {
                  ldPre10 = lrs.getFloat(2);
                  ldAdi10 = lrs.getFloat(12);
                  if ( pdCant07 >= lrs.getFloat(3) && lrs.getFloat(3) != 0 && lrs.getFloat(13) != 0 ) {
                     ldPre10 = lrs.getFloat(3);
                     ldAdi10 = lrs.getFloat(13);
                     if ( pdCant07 >= lrs.getFloat(4) && lrs.getFloat(4) != 0 && lrs.getFloat(14) != 0 ) {
                        ldPre10 = lrs.getFloat(4);
                        ldAdi10 = lrs.getFloat(14);
                        if ( pdCant07 >= lrs.getFloat(5) && lrs.getFloat(5) != 0 && lrs.getFloat(15) != 0 ) {
                           ldPre10 = lrs.getFloat(5);
                           ldAdi10 = lrs.getFloat(15);
                           if ( pdCant07 >= lrs.getFloat(6) && lrs.getFloat(6) != 0 && lrs.getFloat(16) != 0 ) {
                              ldPre10 = lrs.getFloat(6);
                              ldAdi10 = lrs.getFloat(16);
                              if ( pdCant07 >= lrs.getFloat(7) && lrs.getFloat(7) != 0 && lrs.getFloat(17) != 0 ) {
                                 ldPre10 = lrs.getFloat(7);
                                 ldAdi10 = lrs.getFloat(17);
                                 if ( pdCant07 >= lrs.getFloat(8) && lrs.getFloat(8) != 0 && lrs.getFloat(18) != 0 ) {
                                    ldPre10 = lrs.getFloat(8);
                                    ldAdi10 = lrs.getFloat(18);
                                    if ( pdCant07 >= lrs.getFloat(9) && lrs.getFloat(9) != 0 && lrs.getFloat(19) != 0 ) {
                                       ldPre10 = lrs.getFloat(9);
                                       ldAdi10 = lrs.getFloat(19);
                                       if ( pdCant07 >= lrs.getFloat(10) && lrs.getFloat(10) != 0 && lrs.getFloat(20) != 0 ) {
                                          ldPre10 = lrs.getFloat(10);
                                          ldAdi10 = lrs.getFloat(20);
                                          if ( pdCant07 >= lrs.getFloat(11) && lrs.getFloat(11) != 0 && lrs.getFloat(21) != 0 ) {
                                             ldPre10 = lrs.getFloat(11);
                                             ldAdi10 = lrs.getFloat(21);
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            } while( lrs.moveToNext() );
         }
         lrs.close();
      }
      // Pasamos los buenos valores
      pdCan07 = ldPre10;
      pdAdi07 = ldAdi10;
   }


}
