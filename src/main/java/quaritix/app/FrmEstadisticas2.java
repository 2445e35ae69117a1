/*
 * Lists a customer's movement records for one article and presentation, read from Estcli or, when
 * a non-blank "Prov" note is passed, from NEstCli. onCreate reads the keys from the intent extras,
 * fills the header, wires the buttons, opens the database and loads the general settings, whose
 * decimal counts are put into every row before the list adapter is built. A row count on FICHATRZ
 * or FICHATRZN then decides whether the Plus button, which opens the detail screen, is shown. When
 * "Pegar" is true, a long press sends the pressed row's article and presentation back to the
 * caller through setResult. The database handle lives in fields and is closed in Salida or
 * onDestroy.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.EstadisAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.EstCli;
import quaritix.beans.General;

public class FrmEstadisticas2 extends Activity
{// Variables Generales
    /**
     * Holds this activity so the anonymous click listeners can pass it as the Context when
     * building the detail intent.
     */
    public  Activity              Actividad;
    private String                pcCli,
                                  pcArt,
                                  pcDes,
                                  pcProvNota;
    /**
     * Received as "Press"; shown zero-padded to three digits and concatenated unquoted into every
     * SQL filter.
     */
    private int                   piPress;

    //GENERICA
    private String                pcDeciPre,
                                  pcDeciCan,
                                  pcNomF;
    /**
     * Received as "DE"; shown zero-padded like piPress and also concatenated unquoted into the SQL
     * filters.
     */
    private int                   piDE;


    /**
     * Filled by CargaDatos or CargaDatosNE and handed to the adapter; rows are only appended,
     * never cleared, so running a loader twice would list each row twice.
     */
    private final ArrayList<EstCli> lista_estcli = new ArrayList<>();

    //Objetos
    private GestorBD              myBDAdapter      ;
    private SQLiteDatabase        db               ;
    private GestorGeneral         gestorGEN        ;
    private General               oGeneral         ;
    private EstCli                oEstCli          ;

    private ListView              lvArt            ;
    private TextView              tvCod            , tvNom;
    private TextView              tvCodCli         , tvNomCliF;
    private LinearLayout          lyCab;
    private Button                btSalir          , btPlus;

    /**
     * "0" or "1" restricts the rows on the DOS column; any other value applies no DOS filter.
     * Overwritten from the intent in onCreate.
     */
    private String                pcVerDos         = "0";
    private boolean               plDos            , plPegar;


    @Override
    protected void onCreate(Bundle savedInstanceState) 
    { super.onCreate(savedInstanceState);
      setContentView(R.layout.pantalla_estadisticas2);

      Actividad=this;
      
      //Obtenemos datos de la anterior actividad
      Bundle extras = getIntent().getExtras();
      pcCli         = extras.getString("Cliente");
      piDE          = extras.getInt   ("DE");
      pcNomF        = extras.getString("NomF", pcNomF);
      pcArt         = extras.getString("Articulo");
      piPress       = extras.getInt   ("Press");
      pcDes         = extras.getString("Descripcion");
      plDos         = extras.getBoolean("DOS");
      pcVerDos      = extras.getString ("VerDOS");
      plPegar       = extras.getBoolean("Pegar");
      pcProvNota    = extras.getString ("Prov");

      //Cabecera
      setTitle("Movimientos Cliente/Articulo");

      //relacionamos objetos
      lyCab      = (LinearLayout)findViewById(R.id.lyCabecera);
      btSalir    = (Button)findViewById(R.id.btnSalir);
      btPlus     = (Button) findViewById(R.id.btnPlus);
        // Kept hidden until TESTBarras finds trace rows after the data has loaded.
        btPlus.setVisibility(View.GONE);

        lvArt      = (ListView)findViewById(R.id.lvArt);
      
      tvCod      = (TextView)findViewById(R.id.tvArticulo);
      tvNom      = (TextView)findViewById(R.id.tvDescArt);
        // For example article "A12 " with presentation 7 shows "A12/007"; "%03d" pads to three
        // digits but does not shorten longer numbers.
        tvCod.setText(pcArt.trim() + "/" + String.format(Locale.getDefault(), "%03d", piPress));
        tvNom.setText("  " + pcDes.trim());

        tvCodCli   = (TextView)findViewById(R.id.tvCodCli);
        tvNomCliF  = (TextView)findViewById(R.id.tvNomCliF);

		// Same pattern for the customer: trimmed code, "/", then DE padded to three digits.
		tvCodCli.setText(pcCli.trim()  + "/" + String.format(Locale.getDefault(), "%03d", piDE));
        tvNomCliF.setText("  " + pcNomF.trim());

      // eventos needs btSalir, btPlus and lvArt bound above, so it must run after the findViewById
      // calls.
      eventos();

      // The header colour depends only on the DOS flag from the intent, not on any loaded data.
      PintaDOS(plDos);

      //Abrimos BBDD
       if (AbrirBD()) 
       { CargaGestores();

         // Rows and the Plus check run only when the settings load; otherwise a toast is shown,
         // the list stays empty and the screen stays open.
         if (CargaGenerales()) 
         { pcDeciCan  = String.format(Locale.getDefault(), "%01d", oGeneral.getDeciCan());
           pcDeciPre  = String.format(Locale.getDefault(), "%01d", oGeneral.getDeciPre());

           // The same blank test on pcProvNota picks the N tables here and in TESTBarras, so the
           // list and the trace check always read the same source.
           if (!this.pcProvNota.trim().equals(""))
           { CargaDatosNE();
           }
           else
           { CargaDatos();
           }

           // True when at least one trace row exists for the same customer, DE, article and
           // presentation.
           if (TESTBarras())
           { btPlus.setVisibility(View.VISIBLE);
           }
           else
           { btPlus.setVisibility(View.GONE);
           }
         } // if CargaGenerales
       }
       else 
       { Aviso("Consulta movimientos articulo", "Error en BD");
         Salida();
       }   
    } // onCreate


    //-------------------------------------
    // LEER FICHATRZ
    //-------------------------------------
    private boolean TESTBarras()
    { Cursor      mCursor2;
      String      lcSql;
      int         liNRegs;
      boolean     llOk ;

        // Preguntamos si tiene datos de trazabilidad
        if (this.pcProvNota.trim().equals("")) {
            //Normal
            lcSql = "SELECT fcChazCli, fiChazDE, fcChazArt, fiChazPress, fcChazLote," +
                    " fcChazFechaCad, fdChazAC, fdChazACD" +
                    " FROM FICHATRZ " +
                    "WHERE fcChazCli=?" +
                    " AND fiChazDE=" + this.piDE + " AND fcChazArt = ?" +
                    " AND fiChazPress = " + this.piPress +
                    " ORDER BY fcChazDia DESC";
        }
        else{
            //N.Entrega
            lcSql = "SELECT fcChazNCli, fiChazNDE, fcChazNArt, fiChazNPress, fcChazNLote, "+
                    " fcChazNFechaCad, fdChazNAC, fdChazNACD " +
                    " FROM FICHATRZN " +
                    "WHERE fcChazNCli=? " +
                    " AND fiChazNDE=" + this.piDE + " AND fcChazNArt = ? " +
                    " AND fiChazNPress = " + this.piPress +
                    " ORDER BY fcChazNDia DESC";
        }

        // Cursor de Datos
        llOk    = false;
        // Counts the rows by walking the cursor; any count above zero makes the result true, e.g.
        // three trace rows give liNRegs 3 and true, none gives false.
        liNRegs = 0;
        try
        { mCursor2 = db.rawQuery(lcSql, new String[]{this.pcCli, this.pcArt});
            if (mCursor2.moveToFirst())
            { do {
                //Miramos los datos
                liNRegs = liNRegs + 1;
                } while (mCursor2.moveToNext());
            }
            mCursor2.close();

            if (liNRegs>0)
            { llOk = true;
            }
        }
        catch (Exception ex)
        { Aviso("Error Leyendo FICHATRZ", ex.getMessage());
        }

        // After a query error the alert has been shown and false is returned, so the Plus button
        // is hidden.
        return llOk;
    } // TESTBarras


   // INICIO Cargar Gestores
   private void CargaGestores()
   { 
	 // A failure here leaves gestorGEN null; CargaGenerales then hits an exception on leeGeneral,
	 // catches it and returns false, so no rows load.
	 try
	 { gestorGEN = new GestorGeneral(db);	
	 }
     catch(Exception ex) 
     { Toast.makeText(getApplicationContext (), ""+ex, Toast.LENGTH_SHORT).show();
     }
   } // Cargar Gestores


   // INICIO Carga determinados datos en objetos
   private boolean CargaGenerales()
   { boolean llOk;

     llOk=true;
	 try 
     { oGeneral = gestorGEN.leeGeneral();
     } 
     catch (Exception e)
     { Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();	
       // False stops onCreate from loading rows or testing the trace table.
       llOk=false;
     }
	 
	 return llOk;  
   }// Cargar valores

   //------------------------------------
   // CARGA DATOS TABLA
   //------------------------------------
   private void CargaDatos()
   { Cursor  mCursor2;
     String  lcSql,
             lcFiltro;

	 // Cogemos filtro dos
	 lcFiltro = "";
	 // For example VerDOS "1" appends the fcEstDOS = '1' condition; any value other than "0" or
	 // "1" leaves lcFiltro empty and both kinds of row are listed.
	 if (this.pcVerDos.trim().equals("0")) 
	 { lcFiltro = " AND EstCli.fcEstDOS = '0'";
	 }
	 if (this.pcVerDos.trim().equals("1")) 
	 { lcFiltro = " AND EstCli.fcEstDOS = '1'";
	 }
	 
	 //Preparamos SQL
	 lcSql  = "SELECT Estcli.fiEstCli_Ind, Estcli.fcEstCli, Estcli.fiEstDE, Estcli.fcEstFecha,"+
              "Estcli.fiEstFam, Estcli.fiEstSubf, Estcli.fcEstArt, Estcli.fiEstPre,"+
              "Estcli.fcEstDocum, Estcli.fiEstLin, Estcli.fiEstSubl, Estcli.fdEstCan,"+
              "Estcli.fdEstPrec, Estcli.fcEstTipDto, Estcli.fdEstDto, Estcli.fiEstUni,"+
              "Estcli.fdEstAlm, Estcli.fdEstBas, Estcli.fdEstLog, Estcli.fdEstCom, Estcli.fdEstCsm,"+
              "Estcli.fcEstCom, Estcli.fdEstNeto, Estcli.fiEstAge "+
              "FROM Estcli "+ 
              "WHERE EstCli.fcEstCli=? "+
			   "AND EstCli.fiEstDE="+this.piDE+
			   " AND EstCli.fcEstArt = ? "+
			   "AND EstCli.fiEstPre = "+this.piPress+lcFiltro+
              " ORDER BY EstCli.fcEstFecha DESC";             

	 //Cursor de Datos
	 try 
	 { mCursor2 = db.rawQuery(lcSql, new String[]{this.pcCli, this.pcArt});
	     // Indexes follow the SELECT order; columns 1 and 2 (customer and DE) are read but not
	     // passed, and they always equal the bound filter values.
	     if (mCursor2.moveToFirst()) 
	     { do 
	       { //Cargamos registro
	         // Each row gets the fixed prefix followed by the two decimal counts, e.g. DeciCan 2
	         // and DeciPre 3 give the prefix plus "23".
	         oEstCli = new EstCli(mCursor2.getInt(0), mCursor2.getString(3), mCursor2.getInt(4),
	                              mCursor2.getInt(5), mCursor2.getString(6), mCursor2.getInt(7),
	                              mCursor2.getString(8), mCursor2.getInt(9), mCursor2.getInt(10),
	                              mCursor2.getFloat(11), mCursor2.getFloat(12), mCursor2.getString(13),
	                              mCursor2.getFloat(14), mCursor2.getInt(15), mCursor2.getFloat(16),
	                              mCursor2.getFloat(17), mCursor2.getFloat(18), mCursor2.getFloat(19),
	                              mCursor2.getFloat(20), mCursor2.getString(21), mCursor2.getFloat(22),
		                          mCursor2.getInt(23), "XYZ"+this.pcDeciCan+this.pcDeciPre);
	         // Guardamos
	         lista_estcli.add(oEstCli);
	       } while (mCursor2.moveToNext());
	     }
	   mCursor2.close();
	   
	   // The adapter is built even when no row matched, so an empty result shows an empty list
	   // rather than an alert.
	   EstadisAdapter adapter = new EstadisAdapter(this, lista_estcli);
       lvArt.setAdapter(adapter);
	 } 

	 catch(Exception ex) 
     { Aviso("Leyendo estadisticas/articulo", ex.getMessage());
     } 
   } // CargaDatos


    /**
     * Same steps as CargaDatos but over NEstCli, whose selected columns follow the same order, so
     * the same index-to-EstCli mapping applies.
     */
    private void CargaDatosNE()
    { Cursor  mCursor2;
        String  lcSql,
                lcFiltro;

        // Cogemos filtro dos
        lcFiltro = "";
        if (this.pcVerDos.trim().equals("0"))
        { lcFiltro = " AND NEstCli.fcNEstDOS = '0'";
        }
        if (this.pcVerDos.trim().equals("1"))
        { lcFiltro = " AND NEstCli.fcNEstDOS = '1'";
        }

        //Preparamos SQL
        lcSql  = "SELECT NEstCli.fiNEstCli_Ind, NEstCli.fcNEstCli, NEstCli.fiNEstDE, NEstCli.fcNEstFecha," +
                "NEstCli.fiNEstFam, NEstCli.fiNEstSubf, NEstCli.fcNEstArt, NEstCli.fiNEstPre," +
                "NEstCli.fcNEstDocum, NEstCli.fiNEstLin, NEstCli.fiNEstSubl, NEstCli.fdNEstCan," +
                "NEstCli.fdNEstPrec, NEstCli.fcNEstTipDto, NEstCli.fdNEstDto, NEstCli.fiNEstUni," +
                "NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm," +
                "NEstCli.fcNEstCom, NEstCli.fdNEstNeto, NEstCli.fiNEstAge "+
                "FROM NEstCli "+
                "WHERE NEstCli.fcNEstCli=? "+
                "AND NEstCli.fiNEstDE="+this.piDE+
                " AND NEstCli.fcNEstArt = ? "+
                "AND NEstCli.fiNEstPre = "+this.piPress+lcFiltro+
                " ORDER BY NEstCli.fcNEstFecha DESC";

        //Cursor de Datos
        try
        { mCursor2 = db.rawQuery(lcSql, new String[]{this.pcCli, this.pcArt});
            if (mCursor2.moveToFirst())
            { do
            { //Cargamos registro
                oEstCli = new EstCli(mCursor2.getInt(0), mCursor2.getString(3), mCursor2.getInt(4),
                        mCursor2.getInt(5), mCursor2.getString(6), mCursor2.getInt(7),
                        mCursor2.getString(8), mCursor2.getInt(9), mCursor2.getInt(10),
                        mCursor2.getFloat(11), mCursor2.getFloat(12), mCursor2.getString(13),
                        mCursor2.getFloat(14), mCursor2.getInt(15), mCursor2.getFloat(16),
                        mCursor2.getFloat(17), mCursor2.getFloat(18), mCursor2.getFloat(19),
                        mCursor2.getFloat(20), mCursor2.getString(21), mCursor2.getFloat(22),
                        mCursor2.getInt(23), "XYZ"+this.pcDeciCan+this.pcDeciPre);
                // Guardamos
                lista_estcli.add(oEstCli);
            } while (mCursor2.moveToNext());
            }
            mCursor2.close();

            EstadisAdapter adapter = new EstadisAdapter(this, lista_estcli);
            lvArt.setAdapter(adapter);
        }

        catch(Exception ex)
        { Aviso("Leyendo estadisticas/articulo", ex.getMessage());
        }
    } // CargaDatosNE


   //------------------------------------
   // EVENTOS
   //------------------------------------
   private void eventos() 
   {// SALIR 
	  // Goes through Salida so the database is closed before the activity finishes.
	  btSalir.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View arg0) {
                	   Salida();
                   }
   	    		});
      
      // Forwards the same keys this screen received except "Prov", so the detail screen gets
      // customer, article, presentation and the DOS and Pegar settings.
      btPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                 	   //Vamos al detalle de estadisticas
                 	   Intent intent = new Intent(Actividad,FrmEstadisticas2Det.class);

                 	   // Parametros
                  	   intent.putExtra("Cliente", pcCli);
                  	   intent.putExtra("DE", piDE);
                  	   intent.putExtra("NomF", pcNomF);
                  	   intent.putExtra("Articulo", pcArt);
                  	   intent.putExtra("Press", piPress);
                  	   intent.putExtra("Descripcion", pcDes);
                  	   intent.putExtra("DOS",plDos);
                  	   intent.putExtra("VerDOS",pcVerDos);
                	   intent.putExtra("Pegar",plPegar);
                 	   startActivity(intent);
                    }
					}); 
          
      // EVENTO - PULSACION LARGA  
      lvArt.setOnItemLongClickListener(new ListView.OnItemLongClickListener() 
      { @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) 
        { if (plPegar) 
          { EstadisAdapter adapter = (EstadisAdapter) arg0.getAdapter();
            //Recogemos Datos
            pcArt     = adapter.getArt(position);
            // Overwrites this screen's article and presentation with the pressed row's values
            // before sending them back.
            piPress   = adapter.getPress(position);
            
            //Creamos Bundle
            Intent intent=new Intent();
            intent.putExtra("codigo"     , pcArt);
            intent.putExtra("prese"      , piPress);
            // The description returned is the one this screen was opened with, not one taken from
            // the pressed row.
            intent.putExtra("descripcion", pcDes);
            // setResult must come before finish so the caller receives RESULT_OK with codigo,
            // prese and descripcion.
            setResult(RESULT_OK, intent); 

            finish(); 
          } // if pegar
          // Returns true even when Pegar is false, so every long press is consumed and no item
          // click follows it.
          return true; 
        } // onItemLongClick
       }); // lvArt
   }// Eventos

   
   // BBDD Abrir 
   public boolean AbrirBD()
   { boolean llOk;
	 	   
     llOk=true;
	 try
	 {//Conectamos BBDD
	  // This db is shared by every query on the screen and is closed in Salida or onDestroy.
	  myBDAdapter = new GestorBD(this);
			     
	  //Apertura para Lectura y Escritura
	  db = myBDAdapter.getWritableDatabase();	
	 }
	 catch (Exception ex)
	 { Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();	
       // False makes onCreate show an alert and call Salida.
       llOk=false;
	 }
	 
	 return llOk;   
   } // AbrirBD
   
   
   //-------------------------------------------------------
   // Rutinas genericas
   //-------------------------------------------------------
   //SALIR 
   private void Salida()
   { if (!(db==null)) 
     { db.close();
     }
     myBDAdapter.close();
  	 // Finishing leads to onDestroy, whose isOpen check keeps the handle closed here from being
  	 // closed again.
  	 finish();
   }// Salida 
   

   /**
    * Also covers leaving by other routes, such as the back key, where Salida never ran.
    */
   @Override
   protected void onDestroy()
   { if (db != null && db.isOpen())
     { db.close();
     }
     if (myBDAdapter != null)
     { myBDAdapter.close();
     }
     super.onDestroy();
   }// onDestroy


   //--------------
   // AVISO
   //--------------
   public void Aviso(String Titulo,String cMens)
   {
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
          // A title made only of spaces counts as blank and gets a fixed default title.
          if (Titulo.trim().equals("")) 
          { builder.setTitle("Teradroid (Ejemplo)");   
          }
          else
          { builder.setTitle(Titulo); 		  
          }
		  builder.setMessage(cMens);
          // Not cancelable, so only the Aceptar button closes the alert.
          builder.setCancelable(false);          
          builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() 
          {    @Override
          	   public void onClick(DialogInterface dialog,int id) 
               { dialog.cancel();
                 dialog.dismiss();
               }
          });

          AlertDialog alert11 = builder.create();
          alert11.show();
	}// Fin Aviso
   

   //------------------------------------
   // COLOR FONDO Si DOS,
   //------------------------------------
   void PintaDOS(boolean llDos) 
   { 
     // A failure loading either drawable only shows a toast, and the header keeps the background
     // from its layout.
     try 
     { if (llDos) 
       { lyCab.setBackground(this.getResources().getDrawable(R.drawable.degradado));
       }
       else 
       { lyCab.setBackground(this.getResources().getDrawable(R.drawable.degradado_verde));
       }
     }
     catch(Exception ex) 
     { Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();	
     }
   }// PintaDOS
} // FrmEstadisticas2
