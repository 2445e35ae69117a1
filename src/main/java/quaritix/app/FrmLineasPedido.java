/*
 * Shows the lines of one order document read from the local SQLite database, and lets the user
 * edit or cancel them through the hosting activity. newInstance copies the document key from a
 * Bundle into static fields. onCreateView opens the database, loads general settings, the agent,
 * the client and the unit-grouping names, and then draws the lines. CargarLineasPed joins
 * PedidosLin with Articulos and the default ARTIMG image, resolves incident names and lot data,
 * builds PedidosLin beans and binds them to a LinPedListAdapter. A tap or long tap copies the
 * chosen line's key into instance fields and calls ModificaLin or AnulaLin on the host. The search
 * view filters the same query by article code or description, and the host must implement
 * llamadasActivity.
 */
package quaritix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.LinPedListAdapter;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPedLIN;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.PedidosLin;

/**
 * Fragment that keeps its document key in static fields and the last tapped line in instance
 * fields; every reload rebuilds the list, the adapter and both item listeners.
 */
public class FrmLineasPedido extends Fragment {
  private ListView lvLinPed;
  private Button btninfo, btnSalir,btnPlus, btDocActu;
  private LinearLayout lyIni;

  /**
   * Key and data of the last tapped or long-tapped row, copied from the adapter by the item
   * listeners. DialogAnu and the ModificaLin calls read them later, so they must be set before
   * those run.
   */
  private String pcClaveLP,pcClaveAP,pcResp,pcSRCD, pcPed, pcSer, pcArticulo, pcDesc, pcRecu, pcTxtBuscar,pcTipoTRZ;
  private  String pcNomAgru[];
  private int piEje, piCen, piTer, piLinea, piSubLinea,piUnd,piPress;
  private int piAgAlm,piAgBas,piAgLog,piAgCom,piAgCsm;
  /**
   * piPosition and piOffset hold the scroll point that each reload restores through
   * setSelectionFromTop, so the list does not jump back to the top after an edit, a cancel or a
   * toggle.
   */
  private int piPosition,piOffset,piOfeTipo,piPrETipo;
  private float pdNum, pdCan, pdPre;

  /**
   * Static, so every instance of this fragment shares them. newInstance fills them before the view
   * exists, and DibujaLinea overwrites the document part, so a later instance reads whatever the
   * last call left.
   */
  private static  String pcShPedido,pcShSerie,pcShEmisor, pcShTipoDoc, pcShDocDoc,pcDos,pcModi,pcCliente,pcShSRCD,pcNewClien;
  private static int piShEjercicio,piShCentro,piDeciCan,piDeciPre, piDeciDto, piDeciPv,piLin,piSubLin,piDE;
  private static float pdShNumero;

  private boolean plTieneLineas,plHayTeleventa,plSimple;
  /**
   * Toggled by Plus; while true, the loaders skip rows whose fcTeleventa column is "1".
   */
  private boolean plResum = false;

  private SQLiteDatabase db;
  private  GestorBD myBDAdapter;

  /**
   * Shared result cursor for both loaders; each loader replaces it and closes it after its row
   * loop.
   */
  private Cursor cr;

  /**
   * Single dialog slot used by both DialogAnu and AvisoChulo; AvisoChulo dismisses whatever is
   * stored here before creating a new one.
   */
  private Dialog customDialog = null;

  private PedidosLin oPedidosLin;
  private General oGeneral;
  private Cliente oCliente;
  private Agente oAgente;

  private GestorAgente gestorAGE;
  private GestorGeneral gestorGEN;
  private GestorPedLIN gestorPEDLIN;
  private GestorCliente gestorCli;

  /**
   * Host callback set in onAttach; the button and list handlers call it, so it must be non-null
   * before they run.
   */
  llamadasActivity mllamar;

  /**
   * Contract the hosting activity must implement. In this fragment, ModificaLin and AnulaLin
   * always receive "1" as lcTpoDoc, together with the full key of the chosen line, and Volver is
   * sent by the exit button.
   */
  public interface llamadasActivity {
    void  MoveraLineas();
    void  ModificaLin(String pcPe, int piEje, String pcSer, int piCen, int piTer,
                      float pdNum,  String lcTpoDoc, int piLinea, int piSublinea,String lcDos);
    void  AnulaLin(String pcPe, int piEje, String pcSer, int piCen, int piTer,
                      float pdNum,  String lcTpoDoc, int piLinea, int piSublinea,String lcDos);
    void  ConSultaExisWV(ArrayList<PedidosLin> Lista_pedlin);
    void  Volver();
  }
  private SearchView mSearchView;

  /**
   * Rows currently bound to the list. Both loaders clear and refill this same instance, and
   * ListaLinPed hands it out directly.
   */
  private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<PedidosLin>();

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Copies each Bundle entry into the static fields and also attaches the Bundle as the fragment's
   * arguments. When args is null, nothing is copied and the statics keep the values of the
   * previous call.
   */
  public static FrmLineasPedido newInstance(Bundle args,int mode) {
    FrmLineasPedido fragment = new FrmLineasPedido();

    if(args != null) {
      fragment.setArguments(args);
      pcShPedido = args.getString("Pedido");
      piShEjercicio = args.getInt("Ejercicio");
      pcShSerie = args.getString("Serie");
      piShCentro = args.getInt("Centro");
      pcShEmisor= args.getString("Terminal");
      // The document number is read as a float; the loaders later print it with %f to match the
      // fdNum column.
      pdShNumero = args.getFloat("Numero");
      pcShTipoDoc= args.getString("Tipo");
      pcShDocDoc=args.getString("DocDoc");
      pcDos=args.getString("Dos");
      pcShSRCD=args.getString("SRCD");
      piDeciCan=args.getInt("DeciCan");
      piDeciPre=args.getInt("DeciPre");
      piDeciDto=args.getInt("DeciDto");
      piDeciPv=args.getInt("DeciPv");
      pcModi=args.getString("Modifica");
      piLin=args.getInt("Linea");
      piSubLin=args.getInt("SubLinea");
      pcCliente=args.getString("CodCli");
      piDE=args.getInt("DE");
      pcNewClien=args.getString("NomFis");
    }
    return fragment;
  }
  /**
   * Reads the "simple" flag from the "parametros" preferences, defaulting to false; both loaders
   * pass it to LinPedListAdapter.
   */
  public void leerShared() {
    SharedPreferences parametros=getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
    plSimple=parametros.getBoolean("simple",false);
  }
  //se ejecuta la primera
  @Override
  public void onAttach(Context ctx) {
    super.onAttach(ctx);
    try {
      // Only a host implementing llamadasActivity is accepted; any other context makes attachment
      // fail with a RuntimeException.
      if(ctx instanceof FrmLineasPedido.llamadasActivity) {
        this.mllamar = (FrmLineasPedido.llamadasActivity)ctx;
      } else {
        throw new RuntimeException(ctx.toString() + " must implement OnFragmentInteractionListener");
      }
    } catch (ClassCastException e) {
      throw new ClassCastException(ctx.toString() + " se debe implementar PintarListener");
    }
  }
  // se ejecuta la 2
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The order of the steps below matters. The views are bound first because CargarCliente writes
    // to btDocActu and btninfo. The database is opened before the gestores are built,
    // CargaGenerales runs before CargaAgente because the agent code comes from oGeneral, and the
    // grouping names and pcTipoTRZ are set before any line is drawn.
    View vista = inflater.inflate(R.layout.pantalla_lineaspedido, container, false);
    getActivity().setTitle("Lineas Pedido");
    setHasOptionsMenu(true);
  //instancio los objetos globales dentro del layaut

    lyIni=(LinearLayout)vista.findViewById(R.id.lyIni) ;
    lvLinPed=(ListView)vista.findViewById(R.id.lvlineasPed);

    btnPlus=(Button)vista.findViewById(R.id.btnPlus);
    // Hidden until a load finds at least one row with fcTeleventa equal to "1".
    btnPlus.setVisibility(View.GONE);

    btnPlus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Plus();
      }
    });

    btnSalir= (Button)vista.findViewById(R.id.btnSalir) ;
    btnSalir.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mllamar.Volver();
      }//del onclick
    });//del boton btn_salir
    btDocActu = (Button) vista.findViewById(R.id.btDocActual);
    // boton del oCliente actual
    btDocActu.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Opens FrmInfoCli for the current client, passing its code as "CODIGO" and its DE value.
        // For the "NUEVO CLIE" case CargarCliente disables this button, so oCliente is not read on
        // that path.
        Intent intent= new Intent(getActivity(),FrmInfoCli.class);
        Bundle miBundle = new Bundle();
        String pcCodigo=oCliente.getCodigo();
        Integer piDEx=oCliente.getDE();
        miBundle.putString("CODIGO",pcCodigo);
        miBundle.putInt("DE",piDEx);
        intent.putExtras(miBundle);
        startActivity(intent);
      }
    });

    btninfo = (Button) vista.findViewById(R.id.btninfo);
    // boton del oCliente actual
    btninfo.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Same client-info action as btDocActu; CargarCliente hides this button for the "NUEVO
        // CLIE" case.
        Intent intent= new Intent(getActivity(),FrmInfoCli.class);
        Bundle miBundle = new Bundle();
        String pcCodigo=oCliente.getCodigo();
        Integer piDEx=oCliente.getDE();
        miBundle.putString("CODIGO",pcCodigo);
        miBundle.putInt("DE",piDEx);
        intent.putExtras(miBundle);
        startActivity(intent);
      }
    });

    pcTxtBuscar = "";

    leerShared();
    AbrirBD();
    gestorPEDLIN=new GestorPedLIN(db);
    gestorGEN=new GestorGeneral(db);
    gestorAGE=new GestorAgente(db);
    gestorCli = new GestorCliente(db);
    // The getters below dereference oGeneral, so CargaGenerales must have found a General row; its
    // boolean result is not checked here.
    CargaGenerales();
    CargaAgente();
    CargarCliente();

    // Default grouping codes per unit type. NombreAgru falls back to these when an article row has
    // grouping code 0.
    piAgAlm=oGeneral.getAgAlm();
    piAgBas=oGeneral.getAgBas();
    piAgLog=oGeneral.getAgLog();
    piAgCom=oGeneral.getAgCom();
    piAgCsm=oGeneral.getAgCsm();

    CargaAgrupaciones();

    PintaDOS();

    // Character at index 12 of getFun(). Any value other than "0" enables the lot lookup in both
    // loaders, and a getFun() value shorter than 13 characters throws here.
    pcTipoTRZ=oGeneral.getFun().substring(12,13);



    // With a blank order code, HayLineas is asked first and lines are drawn only when it reports
    // some; with a non-blank code they are drawn directly. plTieneLineas is read again in
    // onViewCreated.
    if(pcShPedido.trim().equals("")){
      plTieneLineas=gestorPEDLIN.HayLineas(pcShPedido,piShEjercicio,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);
      if(plTieneLineas) {
        DibujaLinea(pcShPedido, piShEjercicio, pcShSerie, piShCentro, pcShEmisor, pdShNumero, pcShTipoDoc, pcShDocDoc,pcDos,db);
      }
    }else{
      DibujaLinea(pcShPedido, piShEjercicio, pcShSerie, piShCentro, pcShEmisor, pdShNumero, pcShTipoDoc,pcShDocDoc,pcDos,db);
    }

    return vista;
  }
  /**
   * When pcDos is "1", paints the root layout with the degradado drawable; any failure, including
   * a null pcDos, only shows a toast.
   */
  private void PintaDOS(){
     try{
       if(pcDos.trim().equals("1")){
         lyIni.setBackground(getResources().getDrawable( R.drawable.degradado));
       }
     }catch (Exception e){
         Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
     }
  }
  @Override
  public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Tells the host to move to the lines once the view exists, when the order code is non-blank
    // or HayLineas found lines on the blank-code path.
    if(!pcShPedido.trim().equals("") || plTieneLineas){
      mllamar.MoveraLineas();
    }
  }
  // se ejecuta la 3
  public void DibujaLinea (String pcPed, int piEje, String pcSer, int piCen, String pcTer,float pdNum,String pcTpoDoc,String pcDocDoc, String pcDos,SQLiteDatabase db) {
    // Stores the arguments in the static key fields first, so later reloads from Plus, the search
    // view or DialogAnu query this same document.
    try{
      pcShPedido = pcPed;
      piShEjercicio = piEje;
      pcShSerie = pcSer;
      piShCentro = piCen;
      pcShEmisor = pcTer;
      pdShNumero = pdNum;
      pcShTipoDoc = pcTpoDoc;
      pcShDocDoc=pcDocDoc;
      FrmLineasPedido.pcDos=pcDos;

      // The check reads the db parameter, which hides the field of the same name. When it is null
      // or closed, AbrirBD opens a fresh database into the field and the settings are reloaded.
      // CargarLineasPed always queries the field.
      if(db==null || db.isOpen()==false){
        if ( AbrirBD()){
          gestorPEDLIN=new GestorPedLIN(this.db);
          gestorGEN=new GestorGeneral(this.db);
          CargaGenerales();
          PintaDOS();
          pcTipoTRZ = oGeneral.getFun().substring(12, 13);
        }
      }
      // Any exception, from reopening or from loading, is shown as a toast prefixed with
      // "DibujaLinea".
      CargarLineasPed();

    }catch (Exception e){
      Toast.makeText(getActivity(), "DibujaLinea "+e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }
  /**
   * Flips between the grouped view, which hides televenta rows, and the expanded view, swaps the
   * button's drawable to match, and reloads.
   */
  private void Plus(){
    if(plResum==false){
      plResum=true;
      btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_desglosar));
    }else{
      plResum=false;
      btnPlus.setBackground(getResources().getDrawable(R.drawable.efecto_agrupar));
    }

    CargarLineasPed();
  }
  /**
   * Loads every line of the current document, ordered by fiLinea. The WHERE values are formatted
   * to match the stored columns. For example, year 5 becomes "0005", and number 12.0 under a comma
   * locale gives "12,000000", which becomes "12.000000". A terminal of " 03" becomes 3 through
   * StringToInteger.
   */
  public void CargarLineasPed()
  {
    // Reset so that btnPlus visibility reflects only the rows of this load.
    plHayTeleventa=false;
  try{
    String sql=
      "SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea,B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu,B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa, B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img, B.fcDesc1, B.fcOfeCla, B.fcPrECla,  B.fcClasesART,B.fcClaveAP, B.fdPrEExterna ,B.fcPrERefeEsta, B.fiReserva " +
      "FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) " +
      "LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
      "WHERE B.fcPed = '"+pcShPedido+"' AND B.fiEje = "+String.format(Locale.getDefault(),"%04d",piShEjercicio)+"  AND B.fcSer = '"+pcShSerie+"' AND B.fiCen = "+String.format(Locale.getDefault(),"%d",piShCentro)+"  " +
      "AND B.fiTer = "+ StringToInteger(pcShEmisor)+"  AND B.fdNum = "+String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".")+" " +
      "ORDER BY B.fiLinea ";
    cr = db.rawQuery(sql, null);
    // Cleared before filling; the adapter built below receives this same list.
    Lista_pedlin.clear();
    if (cr.moveToFirst()) {
      // Declared outside the loop, but every path inside the loop reassigns both values for each
      // row, so no value leaks from one row to the next.
      String lcloteImg="";
      String incidencia ="";
      do{

        // Column 25 is fcInci. "000" or blank means no incident. Any other code is looked up in
        // INCILIN, and an empty name is used when no row matches.
        String codigoIn =cr.getString(25);

        if (codigoIn.trim().equals("000") || codigoIn.trim().equals("")) {
          incidencia = "";
        }else{
          incidencia = "";

          String consulta = "SELECT INCILIN.fcInlNom FROM INCILIN WHERE INCILIN.fiInlCod"+" = "+codigoIn;

          Cursor cur = db.rawQuery(consulta, null);
          if (cur.moveToFirst()) {
            incidencia = cur.getString(0);
          }
          cur.close();
        }

        // no cargamos las elas lineas marcadas televenta ala a el 1
        String lcTeleVenta=cr.getString(19);

        // Any row marked "1" sets the flag, even when the grouped view hides it, so btnPlus stays
        // visible and the user can switch back.
        if (lcTeleVenta.trim().equals("1")){
          plHayTeleventa=true;

        }

        boolean plCargar=true;
        // Televenta rows are dropped only in the grouped view.
        if(plResum && lcTeleVenta.trim().equals("1")){
          plCargar=false;

        }

        if(plCargar==true) {
          // Columns 31 to 35 are the article's grouping codes per unit type. Each one resolves to
          // a grouping name, or to the fixed label when no name applies.
          String lcNomAlm = NombreAgru(cr.getInt(31), piAgAlm, "Und.Alm");
          String lcNomBas = NombreAgru(cr.getInt(32), piAgBas, "Und.Bas");
          String lcNomLog = NombreAgru(cr.getInt(33), piAgLog, "Und.Log");
          String lcNomCom = NombreAgru(cr.getInt(34), piAgCom, "Und.Com");
          String lcNomCsm = NombreAgru(cr.getInt(35), piAgCsm, "Und.Csm");

          // The lot lookup runs only when pcTipoTRZ is not "0" and the article's fcArtTrz, column
          // 36, is "1". PedLinTRZ rows for this line are counted. One row gives "LOTE(<lot>)", for
          // example "LOTE(A12)" from "A12 ". No row gives "1", and two or more give "MAS".
          // Articles without the lookup get "0".
          if(pcTipoTRZ.trim().equals("0")==false && cr.getString(36).trim().equals("1")) {
            String sql_trz = "SELECT fcTRZLote " +
                             "  FROM PedLinTRZ  " +
                             "  WHERE PedLinTRZ.fcTRZPedido = '" + cr.getString(0) + "' AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(),"%04d",cr.getInt(1)) + " "+
                             " AND PedLinTRZ.fcTRZSerie = '" + cr.getString(2) + "' AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(),"%d",cr.getInt(3)) + " "+
                             " AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(),"%02d",cr.getInt(4)) + " "+
                             " AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(),"%f",cr.getFloat(5)).replace(",", ".")+" "+
                             " AND PedLinTRZ.fiTRZLin  = "+ String.format(Locale.getDefault(), "%d", cr.getInt(6)) + " "+
                             " AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", cr.getInt(7));

            // The terminal in this query is printed with two digits, so 3 becomes "03", while the
            // document number again gets a dot decimal separator.
            Cursor cr_trz = db.rawQuery(sql_trz, null);
            String lcLote = "";
            int j=0;
            if (cr_trz.moveToFirst()) {
              do {
                lcLote=cr_trz.getString(0);
                j++;
              }while (cr_trz.moveToNext());
            }

            cr_trz.close();

            if(j==1) {
              lcloteImg="LOTE("+lcLote.trim()+")";
            }else{
              if(j==0){
                lcloteImg="1";
              }else{
                lcloteImg="MAS";
              }
            }
          }else {
            lcloteImg="0";
          }


          boolean plSigno=false;


          // Flags a quantity whose sign differs from the document type. Column 14 (fdCan) positive
          // on a "D" document, or negative on a "V" document, sets it. For example, "V" with -2
          // gives true, and "V" with 5 gives false.
          if((pcShTipoDoc.trim().equals("D") && cr.getFloat(14)>0) ||  (pcShTipoDoc.trim().equals("V") && cr.getFloat(14)<0)){
            plSigno=true;
          }

          // Arguments follow the constructor's parameter order, not the SELECT order. The image
          // column 37 comes right after fcTDto (18), the decimal settings are inserted after it,
          // and column 24 is passed before 23.
          oPedidosLin = new PedidosLin(
             cr.getString(0),
             cr.getInt(1),
             cr.getString(2),
             cr.getInt(3),
             cr.getInt(4),
             cr.getFloat(5),
             cr.getInt(6),
             cr.getInt(7),
             cr.getString(8),
             cr.getInt(9),
             cr.getString(10),
             cr.getString(11),
             cr.getString(12),
             cr.getFloat(13),
             cr.getFloat(14),
             cr.getInt(15),
             cr.getFloat(16),
             cr.getFloat(17),
             cr.getString(18),
             cr.getString(37),
             piDeciCan,
             piDeciPre,
             piDeciDto,
             piDeciPv,
             cr.getString(19),
             cr.getString(20),
             cr.getInt(21),
             cr.getInt(22),
             cr.getInt(24),
             cr.getInt(23),
             incidencia,
             lcloteImg,
             cr.getFloat(26),
             cr.getFloat(27),
             cr.getFloat(28),
             cr.getFloat(29),
             cr.getFloat(30),
             lcNomAlm,
             lcNomBas,
             lcNomLog,
             lcNomCom,
             lcNomCsm,
             plSigno,
             cr.getString(38),
             cr.getString(39),
             cr.getString(40),
             cr.getString(41),
             cr.getString(42),
             cr.getFloat(43),
             cr.getString(44),
             cr.getInt(45)
          );
          Lista_pedlin.add(oPedidosLin);
        }
      }while(cr.moveToNext());
    }
    cr.close();

    // A new adapter is built on every load, with the "simple" preference and a fixed false as its
    // last argument.
    LinPedListAdapter adapter = new LinPedListAdapter(getActivity(),Lista_pedlin,plSimple,false);

    lvLinPed.setAdapter(adapter);

    // si las linea tiene desgloses muestro el boton
    if(plHayTeleventa==true){
      btnPlus.setVisibility(View.VISIBLE);
    }else{
      btnPlus.setVisibility(View.GONE);
    }

    // Restores the scroll point saved by the last click or long click; both are 0 until the first
    // one.
    lvLinPed.setSelectionFromTop(piPosition,piOffset);
    // A long tap saves the first visible row and its top offset, copies the tapped row's key and
    // promotional keys into the fields, and opens the cancel dialog. Returning true consumes the
    // event, so no click follows.
    lvLinPed.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        piPosition = lvLinPed.getFirstVisiblePosition();
        View v2 = lvLinPed.getChildAt(0);
        // The top of the first child is the pixel offset to restore; an empty list has no child,
        // so 0 is used.
        piOffset = (v2 == null) ? 0 : v2.getTop();
        LinPedListAdapter adapter = (LinPedListAdapter) parent.getAdapter();
        pcPed = adapter.getPed(position);
        piEje = adapter.getEje(position);
        pcSer = adapter.getSer(position);
        piCen = adapter.getCen(position);
        piTer = adapter.getTer(position);
        pdNum = adapter.getNum(position);
        piLinea = adapter.getLinea(position);
        piSubLinea = adapter.getSubLinea(position);
        pcArticulo = adapter.getArticulo(position);
        piPress = adapter.getPress(position);
        pcDesc = adapter.getDesc(position);
        pcRecu = adapter.getRecu(position);
        pdCan = adapter.getCan(position);
        piUnd = adapter.getUnd(position);
        pdPre = adapter.getPrecio(position);

        pcClaveLP=adapter.getClaveLP(position);
        pcClaveAP=adapter.getClaveAG(position);
        piOfeTipo=adapter.getOfeTip(position);
        piPrETipo=adapter.getPrETip(position);
        DialogAnu();
        return true;
      }
    });
    lvLinPed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // A plain tap saves the tapped row itself as the restore position, unlike the long tap,
        // which saves the first visible row.
        piPosition  = position ;
        View v2 = lvLinPed.getChildAt(0);
        piOffset = (v2 == null) ? 0 : v2.getTop();

        LinPedListAdapter adapter = (LinPedListAdapter) parent.getAdapter();
        pcPed = adapter.getPed(position);
        piEje = adapter.getEje(position);
        pcSer = adapter.getSer(position);
        piCen = adapter.getCen(position);
        piTer = adapter.getTer(position);
        pdNum = adapter.getNum(position);
        piLinea = adapter.getLinea(position);
        piSubLinea = adapter.getSubLinea(position);
        pcArticulo = adapter.getArticulo(position);
        piPress = adapter.getPress(position);
        pcDesc = adapter.getDesc(position);
        pcRecu = adapter.getRecu(position);
        pdCan = adapter.getCan(position);
        piUnd = adapter.getUnd(position);
        pdPre = adapter.getPrecio(position);
        pcClaveLP=adapter.getClaveLP(position);
        pcClaveAP=adapter.getClaveAG(position);

    if(piSubLinea!=0 && pcClaveLP.trim().equals("")){
          AvisoChulo("Imposible modificación", "SubLinea generada ", "");
    }else {

      if (pcClaveLP.trim().equals("") && pcClaveAP.trim().equals("")) {

        mllamar.ModificaLin(pcPed, piEje, pcSer, piCen, piTer, pdNum, "1", piLinea, piSubLinea, pcDos);

      }else{
        if(pcClaveLP.trim().equals("")){
            AvisoChulo("Imposible modificación", "Linea pertenece a Agrupacion Promocional", "");
        }else{
          AvisoChulo("Imposible modificación", "Linea pertenece a lote promocional", "");
        }

      }
    }
      }
    });

    // Runs only after a load that completed without error.
    OcultaTeclado();
  } catch (Exception e){
    // On failure the list may have been partly refilled while the previous adapter stays bound.
    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
  }
}

  /**
   * Confirmation for cancelling the last long-tapped row. The fields copied by the long-tap
   * listener must already be set.
   */
  public void DialogAnu() {
    customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
    //deshabilitamos el título por defecto
    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    //obligamos al usuario a pulsar los botones para cerrarlo
    customDialog.setCancelable(false);
    //establecemos el contenido de nuestro dialog
    customDialog.setContentView(R.layout.dialogo_anularlin);

    final TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.textView6);
    // The message follows the same precedence as the click checks: a lot key wins, then the
    // grouping key, and otherwise the plain line.
    if(!pcClaveLP.trim().equals("") || !pcClaveAP.trim().equals("")){
      if (pcClaveLP.trim().equals("")){
        tvMsj1.setText("¿Anulamos AGRUPACION PROMOCIONAL?");
      }else{
        tvMsj1.setText("¿Anulamos LOTE PROMOCIONAL?");
      }

    }else{
      tvMsj1.setText("¿Anulamos linea?");
    }



    Button btNo = (Button) customDialog.findViewById(R.id.btNo);

    btNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        customDialog.dismiss();

      }
    });

    Button btSi = (Button) customDialog.findViewById(R.id.btSi);

    btSi.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         // After AnulaLin returns, the lines are reloaded from the database before the dialog
         // closes, so the list shows the table as the host left it.
         mllamar.AnulaLin(pcPed, piEje, pcSer, piCen, piTer, pdNum, "1", piLinea, piSubLinea, pcDos);

        CargarLineasPed();

        customDialog.dismiss();

      }
    });

    customDialog.show();

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    MenuItem mSearch;

    // The menu is inflated with the activity's inflater, and the SearchView is taken from the
    // action_search item.
    getActivity().getMenuInflater().inflate(R.menu.frm_lineaspedido, menu);

      mSearch = menu.findItem(R.id.action_search);
      mSearchView = (SearchView) mSearch.getActionView();
      mSearchView.setQueryHint("Buscar\u2026");
      mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
          try {

            // A blank query reloads all lines. Any other text is kept in pcTxtBuscar and filters
            // the list. Failures are shown through Aviso.
            if(query.trim().equals("")){
              CargarLineasPed();
            }else {
              pcTxtBuscar = query;
              CargarLineasPedBusqueda(pcTxtBuscar);
            }


          } catch (Exception e) {
            Aviso(e.getMessage());
          }
          // Returning false leaves the SearchView's default submit handling in place.
          return false;
        }


        @Override
        public boolean onQueryTextChange(String query) {
          try {
            // Filters on every keystroke with the same rule as submit.
            if(query.trim().equals("")){
              CargarLineasPed();
            }else {
              pcTxtBuscar = query;
              CargarLineasPedBusqueda(pcTxtBuscar);

            }
          } catch (Exception e) {
            Aviso(e.getMessage());
          }
          return false;
        }

      });

    super.onCreateOptionsMenu(menu, inflater);
    // Hides the keyboard once the menu is built, so the search view does not raise it on entry.
    OcultaTeclado();

  }



  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    return super.onOptionsItemSelected(item);

  }

  /**
   * Creates the helper and stores a writable database in the db field. It returns true on success;
   * on failure it shows the message and returns false, leaving db as it was.
   */
  public boolean AbrirBD(){
    try{
      myBDAdapter = new GestorBD(getActivity());
      db = myBDAdapter.getWritableDatabase();
      return true;
    }catch(Exception e){

      Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
      return false;
    }
  }
  /**
   * Returns true only when a General row was read; exceptions are swallowed and reported as false.
   */
  private boolean CargaGenerales(){
    boolean plGen;
    try{
      oGeneral=gestorGEN.leeGeneral();
      plGen=(oGeneral==null)?false:true;
    }catch (Exception e){
      plGen=false;
    }
    return plGen;

  }
  /**
   * Reads the agent whose code comes from oGeneral, so it needs CargaGenerales to have succeeded
   * first; failures show a toast and return false.
   */
  private boolean CargaAgente(){
    boolean plAgen;
    try{
      oAgente=gestorAGE.leeAgente(oGeneral.getAge());
      plAgen=(oAgente==null)?false:true;
    }catch (Exception e){
      Toast.makeText(getActivity(), "CargaAgente() "+e.getMessage(), Toast.LENGTH_LONG).show();
      plAgen=false;
    }
    return plAgen;
  }
  //cargamos y pintamos el oCliente
  private boolean CargarCliente(){
    // The code "NUEVO CLIE" marks a client that is not stored yet. Its name from pcNewClien is
    // shown, the info button is hidden and the client button is disabled, without a database read.
    // Otherwise the client is read by code and DE. Code "C001 " with DE 7 shows "C001/007 "
    // followed by the trimmed fiscal name.
    boolean plCli;
    try{

      if(pcCliente.trim().equals("NUEVO CLIE")){
        btDocActu.setText(pcNewClien);
        btninfo.setVisibility(View.GONE);
        btDocActu.setEnabled(false);
        plCli=true;
      }else {
        oCliente = gestorCli.leeCliente(pcCliente, String.valueOf(piDE));
        if (oCliente != null) {
          btDocActu.setText(pcCliente.trim() + "/" + String.format(Locale.getDefault(), "%03d", piDE) + " " + oCliente.getNomFis().trim());
          plCli = true;
        } else {
          plCli = false;
        }
      }
    }catch (Exception e){
      plCli=false;
      Toast.makeText(getActivity(), "CargarCliente() "+e.getMessage(), Toast.LENGTH_LONG).show();
    }
    return plCli;
  }
  /**
   * Fills a 100-slot table indexed by grouping code. Codes of 100 or more are skipped. Any
   * exception stops loading silently and keeps the names already stored.
   */
  private void CargaAgrupaciones(){
     try{
      pcNomAgru=new String[100];
       Cursor cr;
       cr = db.rawQuery("SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones", null);
       if (cr.moveToFirst()) {
         do {
           int liCod=cr.getInt(0);
           if(liCod<100) {
             pcNomAgru[liCod] = cr.getString(1);
           }
         } while (cr.moveToNext());

       }
       cr.close();
     }catch (Exception e){}
  }
  /**
   * A tipo of 0 is replaced by the default code piDef. A non-zero code with a non-blank stored
   * name returns that name; otherwise the fixed label is returned. For example, tipo 0, piDef 5
   * and slot 5 "Caja" give "Caja". Tipo 150 throws inside the try, which is caught, so the result
   * is "Und.Alm".
   */
  private String NombreAgru(int tipo, int piDef ,String nomTipo){
    String lcTipo;
    lcTipo=nomTipo;

    if(tipo==0){
      tipo=piDef;
    }
    try {
      // Out-of-range codes and empty slots throw here; the catch keeps the fixed label.
      if(tipo!=0 && !pcNomAgru[tipo].trim().equals("")){
         lcTipo = pcNomAgru[tipo];
      }
    }catch (Exception e){
    }
    return lcTipo;

  }
  /**
   * Trims the text and turns commas into dots before parsing, so only whole numbers parse. For
   * example, " 12" gives 12, while "1,5" becomes "1.5" and gives 0.
   */
  private int StringToInteger(String str){
    try{
      return Integer.parseInt(str.trim().replace(",","."));
    }
    catch(NumberFormatException e){
      return 0;
    }
  }
  /**
   * Non-cancelable alert with a single "Aceptar" button; it also clears pcResp.
   */
  public void Aviso(final String cc) {

    pcResp="";
    AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
    alertBox.setTitle("Teradroid (Proveedor)");
    alertBox.setMessage(cc);
    alertBox.setCancelable(false);

    alertBox.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        pcResp="";
        dialog.cancel();
        dialog.dismiss();
      }
    });
    alertBox.create().show();
  }
  /**
   * Message dialog with only the accept button. Any dialog already held in customDialog is
   * dismissed first, so at most one of them stays open.
   */
  public void AvisoChulo(String Titulo, final String cc1, final String cc2){
    if(customDialog!=null){

      customDialog.dismiss();
    }
    customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
    //deshabilitamos el título por defecto
    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    //obligamos al usuario a pulsar los botones para cerrarlo
    customDialog.setCancelable(false);
    //establecemos el contenido de nuestro dialog
    customDialog.setContentView(R.layout.dialogo_comun);

    final TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
    tvTitulo.setText(Titulo);

    final TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
    tvMsj1.setText(cc1);

    final TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
    tvMsj2.setText(cc2);

    final LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
    final LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

    tvMsj1.setText(cc1);
    // The shared dialogo_comun layout holds both the yes/no and the accept button rows; only the
    // accept row is shown here.
    lyBtYN.setVisibility(View.GONE);
    lyBtAcep.setVisibility(View.VISIBLE);

    Button btAcep = (Button) customDialog.findViewById(R.id.btAceptar);

    btAcep.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pcResp="";
        customDialog.dismiss();

      }
    });

    customDialog.show();

  }
  /**
   * Forces the window's soft keyboard to stay hidden and, when some view has focus, closes the
   * keyboard open for it.
   */
  public void OcultaTeclado(){
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    View f = getActivity().getCurrentFocus();
    if (null != f) {
      inputManager.hideSoftInputFromWindow(f.getWindowToken(), 0);
    }
  }
  /**
   * Same load as CargarLineasPed, restricted to lines whose article code or description contains
   * the text. The text is bound through "?" parameters in both lower and upper case. "Agua", for
   * example, is bound as "%agua%" and "%AGUA%".
   */
  public void CargarLineasPedBusqueda(String lcItem) {
    plHayTeleventa=false;
    try {

      String parametro;
      // A blank text becomes "%", so each pattern is "%%%" and matches every article.
      if(lcItem.trim().equals("")){
        parametro="%";
      }else{
        parametro=lcItem;
      }

      // el texto buscado va como parametro enlazado, no concatenado
      String sql =
        "SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea,B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu,B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa, B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img, B.fcDesc1, B.fcOfeCla, B.fcPrECla,  B.fcClasesART,B.fcClaveAP, B.fdPrEExterna , B.fcPrERefeEsta, B.fiReserva " +
          "FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) " +
          "LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
          "WHERE B.fcPed = '" + pcShPedido + "' AND B.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjercicio) + "  " +
          "AND B.fcSer = '" + pcShSerie + "' AND B.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) + "  AND B.fiTer = " + StringToInteger(pcShEmisor) + "  AND B.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + " " +
          "and ( (LOWER(A.fcArtDes) like ?) or (UPPER(A.fcArtDes) like ?) or (LOWER(A.fcArtCodigo) like ?) or (UPPER(A.fcArtCodigo) like ?) ) " +
          "ORDER BY B.fiLinea ";
      // Four arguments, one for each "?" in the order they appear in the SQL string.
      cr = db.rawQuery(sql, new String[]{
        "%" + parametro.toLowerCase() + "%",
        "%" + parametro.toUpperCase() + "%",
        "%" + parametro.toLowerCase() + "%",
        "%" + parametro.toUpperCase() + "%"
      });

      // Refilled the same way as in CargarLineasPed, including the televenta, lot, incident and
      // sign rules, so both views show rows built identically.
      Lista_pedlin.clear();
      if (cr.moveToFirst()) {
        String lcloteImg="";
        String incidencia ="";
        do {

          String codigoIn =cr.getString(25);

          if (codigoIn.trim().equals("000") || codigoIn.trim().equals("")) {
            incidencia = "";
          }else{
            incidencia = "";
            String consulta = "SELECT INCILIN.fcInlNom FROM INCILIN WHERE INCILIN.fiInlCod"+" = "+codigoIn;

            Cursor cur = db.rawQuery(consulta, null);
            if (cur.moveToFirst()) {
              incidencia = cur.getString(0);
            }
            cur.close();
          }

          // no cargamos las elas lineas marcadas televenta ala a el 1
          String lcTeleVenta=cr.getString(19);

          if (lcTeleVenta.trim().equals("1")){
            plHayTeleventa=true;

          }

          boolean plCargar=true;
          if(plResum && lcTeleVenta.trim().equals("1")){
            plCargar=false;

          }

          if(plCargar==true) {
            String lcNomAlm = NombreAgru(cr.getInt(31), piAgAlm, "Und.Alm");
            String lcNomBas = NombreAgru(cr.getInt(32), piAgBas, "Und.Bas");
            String lcNomLog = NombreAgru(cr.getInt(33), piAgLog, "Und.Log");
            String lcNomCom = NombreAgru(cr.getInt(34), piAgCom, "Und.Com");
            String lcNomCsm = NombreAgru(cr.getInt(35), piAgCsm, "Und.Csm");

            if(pcTipoTRZ.trim().equals("0")==false && cr.getString(36).trim().equals("1")) {
              String sql_trz = "SELECT fcTRZLote " +
                "  FROM PedLinTRZ  " +
                "  WHERE PedLinTRZ.fcTRZPedido = '" + cr.getString(0) + "' AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(),"%04d",cr.getInt(1)) + " "+
                " AND PedLinTRZ.fcTRZSerie = '" + cr.getString(2) + "' AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(),"%d",cr.getInt(3)) + " "+
                " AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(),"%02d",cr.getInt(4)) + " "+
                " AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(),"%f",cr.getFloat(5)).replace(",", ".")+" "+
                " AND PedLinTRZ.fiTRZLin  = "+ String.format(Locale.getDefault(), "%d", cr.getInt(6)) + " "+
                " AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", cr.getInt(7));

              Cursor cr_trz = db.rawQuery(sql_trz, null);
              String lcLote = "";
              int j=0;
              if (cr_trz.moveToFirst()) {
                do {
                  lcLote=cr_trz.getString(0);
                  j++;
                }while (cr_trz.moveToNext());
              }

              cr_trz.close();

              if(j==1) {
                lcloteImg="LOTE("+lcLote.trim()+")";
              }else{
                if(j==0){
                  lcloteImg="1";
                }else{
                  lcloteImg="MAS";
                }
              }
            }else {
              lcloteImg="0";
            }


            boolean plSigno=false;


            if((pcShTipoDoc.trim().equals("D") && cr.getFloat(14)>0) ||  (pcShTipoDoc.trim().equals("V") && cr.getFloat(14)<0)){
              plSigno=true;
            }

            oPedidosLin = new PedidosLin(
              cr.getString(0),
              cr.getInt(1),
              cr.getString(2),
              cr.getInt(3),
              cr.getInt(4),
              cr.getFloat(5),
              cr.getInt(6),
              cr.getInt(7),
              cr.getString(8),
              cr.getInt(9),
              cr.getString(10),
              cr.getString(11),
              cr.getString(12),
              cr.getFloat(13),
              cr.getFloat(14),
              cr.getInt(15),
              cr.getFloat(16),
              cr.getFloat(17),
              cr.getString(18),
              cr.getString(37),
              piDeciCan,
              piDeciPre,
              piDeciDto,
              piDeciPv,
              cr.getString(19),
              cr.getString(20),
              cr.getInt(21),
              cr.getInt(22),
              cr.getInt(24),
              cr.getInt(23),
              incidencia,
              lcloteImg,
              cr.getFloat(26),
              cr.getFloat(27),
              cr.getFloat(28),
              cr.getFloat(29),
              cr.getFloat(30),
              lcNomAlm,
              lcNomBas,
              lcNomLog,
              lcNomCom,
              lcNomCsm,
              plSigno,
              cr.getString(38),
              cr.getString(39),
              cr.getString(40),
              cr.getString(41),
              cr.getString(42),
              cr.getFloat(43),
              cr.getString(44),
              cr.getInt(45)
            );
            Lista_pedlin.add(oPedidosLin);
          }
        } while (cr.moveToNext());
      }
      cr.close();

      // The adapter and scroll restore mirror CargarLineasPed, but this loader does not hide the
      // keyboard afterwards.
      LinPedListAdapter adapter = new LinPedListAdapter(getActivity(), Lista_pedlin,plSimple,false);
      lvLinPed.setAdapter(adapter);

      // si las linea tiene desgloses muestro el boton
      if (plHayTeleventa == true) {
        btnPlus.setVisibility(View.VISIBLE);
      } else {
        btnPlus.setVisibility(View.GONE);
      }

      lvLinPed.setSelectionFromTop(piPosition, piOffset);

      // A long tap in the filtered list copies the line key and the lot and grouping keys that
      // DialogAnu reads, then opens it. The cancel dialog reloads with CargarLineasPed, so the
      // filter is dropped after a cancel.
      lvLinPed.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
          piPosition = lvLinPed.getFirstVisiblePosition();
          View v2 = lvLinPed.getChildAt(0);
          piOffset = (v2 == null) ? 0 : v2.getTop();
          LinPedListAdapter adapter = (LinPedListAdapter) parent.getAdapter();
          pcPed = adapter.getPed(position);
          piEje = adapter.getEje(position);
          pcSer = adapter.getSer(position);
          piCen = adapter.getCen(position);
          piTer = adapter.getTer(position);
          pdNum = adapter.getNum(position);
          piLinea = adapter.getLinea(position);
          piSubLinea = adapter.getSubLinea(position);
          pcArticulo = adapter.getArticulo(position);
          piPress = adapter.getPress(position);
          pcDesc = adapter.getDesc(position);
          pcRecu = adapter.getRecu(position);
          pdCan = adapter.getCan(position);
          piUnd = adapter.getUnd(position);
          pdPre = adapter.getPrecio(position);

          pcClaveLP=adapter.getClaveLP(position);
          pcClaveAP=adapter.getClaveAG(position);
          DialogAnu();
          return true;
        }
      });
      // A plain tap in the filtered list saves the tapped row as the scroll point and copies its
      // key before applying the edit checks.
      lvLinPed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
          piPosition = position;
          View v2 = lvLinPed.getChildAt(0);
          piOffset = (v2 == null) ? 0 : v2.getTop();

          LinPedListAdapter adapter = (LinPedListAdapter) parent.getAdapter();
          pcPed = adapter.getPed(position);
          piEje = adapter.getEje(position);
          pcSer = adapter.getSer(position);
          piCen = adapter.getCen(position);
          piTer = adapter.getTer(position);
          pdNum = adapter.getNum(position);
          piLinea = adapter.getLinea(position);
          piSubLinea = adapter.getSubLinea(position);
          pcArticulo = adapter.getArticulo(position);
          piPress = adapter.getPress(position);
          pcDesc = adapter.getDesc(position);
          pcRecu = adapter.getRecu(position);
          pdCan = adapter.getCan(position);
          piUnd = adapter.getUnd(position);
          pdPre = adapter.getPrecio(position);
          pcClaveLP=adapter.getClaveLP(position);
          pcClaveAP=adapter.getClaveAG(position);
          // The search list applies the generated sub-line and promotional-key checks of the
          // main list.
          if (piSubLinea != 0 && pcClaveLP.trim().equals("")) {
            AvisoChulo("Imposible modificación", "SubLinea generada ", "");
          } else if (pcClaveLP.trim().equals("") && pcClaveAP.trim().equals("")) {

            mllamar.ModificaLin(pcPed, piEje, pcSer, piCen, piTer, pdNum, "1", piLinea, piSubLinea, pcDos);
          } else {
            if (pcClaveLP.trim().equals("")) {
              AvisoChulo("Imposible modificación", "Linea pertenece a una agrupacion promocional", "");
            } else {
              AvisoChulo("Imposible modificación", "Linea pertenece a lote promocional", "");
            }
          }
        }
      });
    }catch (Exception e){
      // Any failure during the filtered load is shown as a toast; the previous adapter stays
      // bound.
      Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

    }
  }
  /**
   * Lets the host replace the client button text with the code and name separated by a space,
   * without the DE padding used by CargarCliente.
   */
  public void pintamosCliente(String codigo,String nombre){
    btDocActu.setText(codigo+" "+nombre);
  }

  /**
   * Returns the live list field, not a copy; it is cleared and refilled by every load.
   */
  public ArrayList<PedidosLin> ListaLinPed() {
    return Lista_pedlin;
  }
}
