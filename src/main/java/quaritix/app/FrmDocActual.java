/*
 * Shows the header of one stored sales document, found by the key passed in the launching intent,
 * and lets the user edit its observations text and pick a payment method. onCreate opens the
 * database and builds the managers over that one connection. It then loads general settings and
 * the document header, wires the listeners, checks pending collections, fills the labels and fills
 * the payment spinner; each step runs only when the one before it succeeded. The Accept button
 * stays hidden until the text or the spinner changes; it writes the new text straight to
 * PedidosCab and returns the chosen payment code as the activity result. The options menu opens
 * the pending-collection, risk and sales-statistics screens for the document's client.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import quaritix.adapters.IncilinAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorPedCAB;
import quaritix.beans.Combo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;

public class FrmDocActual extends Activity {


    private static final int piRies=2; // las constantes identifican las opciones del MENU
    private static final int piPenCob=1;
    private static final int piEstad=3;
    /**
     * Shared scratch string for SQL, overwritten by the Accept handler and by TestPcob each time
     * they run.
     */
    private String cQuery;
    private  EditText etTexto;
    private TextView tvPedido,tvCodigo,tvDE,tvFiscal,tvComercial,tvPersona,tvForpago,tvTitu,tvDto,tvtt4;
    private TextView tvm1,tvm2,tvm3,tvm4,tvm5,tvm6,tvm7;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    /**
     * Positional flag strings from the intent: TestPcob reads characters 0 and 3 of pcAgeCOB, and
     * onCreate reads character 5 of pcAgeCAM, so each must be long enough for those indexes or
     * substring throws.
     */
    private String pcPedido,pcAgeCOB,pcSerie,pcEmisor,pcAgeCAM;
    private float pdNumero;
    private int piEjer,piCentro,piTota=0;
    private PedidosCab oPedCab;
    private GestorGeneral gestorGEN;
    private GestorPedCAB gesPedCAB;
    private GestorCliente gestorCli;
    /**
     * Set only by TestPcob, before the options menu is built, and read there to enable the
     * pending-collection entry.
     */
    private boolean plTienePcob;
    private General oGeneral;
    private Button btnSalir,btnInfo,btnAceptar;
    private Spinner spForpa;
    private Combo oCombo;
    private IncilinAdapter adapForpa;
    /**
     * Spinner rows: CargaSpForpa adds the "000" placeholder first, then the ForPago rows in code
     * order.
     */
    private final ArrayList<Combo> arrForpa = new ArrayList<Combo>();
    /**
     * Each stays true until its listener's first event, which comes from loading the document
     * rather than from the user; that event is skipped so Accept stays hidden.
     */
    private boolean plPrimFP=true, plPrimObs=true;
    /**
     * -1 means the user chose no payment method; otherwise it holds the parsed code of the
     * selected row, e.g. "005" gives 5 and the placeholder "000" gives 0.
     */
    int piFormaPago=-1;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_docactual);
        setTitle("Documento Actual");

        // getExtras is used without a null check, so the launching intent must carry these extras;
        // emisor must be a numeric string because Integer.parseInt reads it later.
        Bundle bundle = this.getIntent().getExtras();
        pcPedido= bundle.getString("pedido");
        piEjer = bundle.getInt("ejercicio");
        pcSerie= bundle.getString("serie");
        piCentro = bundle.getInt("centro");
        pcEmisor= bundle.getString("emisor");
        pdNumero= bundle.getFloat("numero");
        pcAgeCOB= bundle.getString("ageCOB");
        piTota= bundle.getInt("tota");
        pcAgeCAM= bundle.getString("AgeCAM");

        tvTitu = findViewById(R.id.tvTitu);
        tvPedido = findViewById(R.id.tvpedido);
        tvCodigo = findViewById(R.id.tvcodigo);
        tvDE = findViewById(R.id.tvde);
        tvFiscal= findViewById(R.id.tvfiscal);
        tvComercial = findViewById(R.id.tvcomercial);
        tvPersona = findViewById(R.id.tvpersona);
        tvForpago= findViewById(R.id.tvforpago);
        tvtt4 = findViewById(R.id.tvtt4);
        etTexto = findViewById(R.id.etTexto);
        spForpa =findViewById(R.id.spForpa);
        // A tota value of 1 makes the observations read-only; the payment spinner is governed
        // separately by pcAgeCAM.
        if(piTota==1) etTexto.setEnabled(false);
       
        tvm1 = findViewById(R.id.tvm1);
        tvm2 = findViewById(R.id.tvm2);
        tvm3 = findViewById(R.id.tvm3);
        tvm4 = findViewById(R.id.tvm4);
        tvm5 = findViewById(R.id.tvm5);
        tvm6 = findViewById(R.id.tvm6);
        tvm7 = findViewById(R.id.tvm7);
        tvDto= findViewById(R.id.tvDto);

        btnSalir = findViewById(R.id.btncancelar);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnAceptar=findViewById(R.id.btnaceptar);
        // Hidden at start; the text watcher and the spinner listener make it visible once the user
        // changes something.
        btnAceptar.setVisibility(View.GONE);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            // Filtro runs before the blank check, so a text made only of line breaks becomes
            // spaces and still counts as blank.
            String cNuevoTexto= Filtro(etTexto.getText().toString());
            // Blank text is never written, so clearing the field does not erase the stored
            // observation.
            if(!cNuevoTexto.trim().equals("")){
                // The key mixes bound parameters with formatted literals: the year is padded to
                // four digits and the emitter to two. The float number goes through %f, and any
                // comma decimal separator is replaced by a dot so the SQL literal stays numeric;
                // e.g. 12.5 in a Spanish locale gives "12,500000", then "12.500000".
                cQuery="UPDATE PedidosCab SET fcObs = ? " +
                        "WHERE fcPedido = ? AND PedidosCab.fiEje = " + String.format(Locale.getDefault(),"%04d",piEjer) + " AND " +
                        "PedidosCab.fcSerie = ? AND PedidosCab.fiCentro = " + String.format(Locale.getDefault(),"%d",piCentro) + " AND " +
                        "PedidosCab.fiTermi = " + String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcEmisor)) + " AND " +
                        "PedidosCab.fdNumero = " + String.format(Locale.getDefault(),"%f",pdNumero).replace(',','.');
                db.execSQL(cQuery, new Object[]{cNuevoTexto, pcPedido, pcSerie});
            }
            // RESULT_OK with the Forpag extra is set only when a payment method was picked.
            if(piFormaPago>=0){
                Intent returnIntent = new Intent();
                returnIntent.putExtra("Forpag",piFormaPago);
                setResult(Activity.RESULT_OK,returnIntent);
            }
            // If nothing was written and no payment method was picked, the screen stays open.
            if(!cNuevoTexto.trim().equals("") || piFormaPago>=0) finish();
            }
        });

        // Each stage depends on the one before: the managers need db, leePedido needs the
        // managers, and the later steps all read oPedCab and oGeneral.
        if (AbrirBD()){
            CargaGestores();
            if (CargaGenerales()){
                if (leePedido(pcPedido,piEjer,pcSerie,piCentro,Integer.parseInt(pcEmisor), pdNumero)){
                    Eventos();
                    TestPcob();
                    rellenarTV();
                    CargaSpForpa();
                    // Eventos registered the text watcher before this call, so this setText is the
                    // first change it sees and only clears plPrimObs.
                    etTexto.setText(oPedCab.getObs());
                // Character 6 of cVar2 gates the merchandise-discount line. The document's dDtoMer
                // only decides whether the line is shown; the percentage itself comes from the
                // client via DtoMercancia.
                if(!oGeneral.getcVar2().substring(6,7).trim().equals("0")){ // Mostrar el DtoMer si lo tiene.
                    if(oPedCab.getdDtoMer()!=0 && oPedCab.getDos().trim().equals("0") && oPedCab.getProveedor().trim().equals("")){
                        tvDto.setText("DTO. Mercancia : "+ String.valueOf(gestorCli.DtoMercancia(oPedCab.getCliente(),oPedCab.getDE())) + "%");
                        }
                    }
                }else Aviso("No existe Documento");
            }
        } else Aviso("No existe Base de Datos");
        // Runs even when loading failed; the spinner is enabled only when character 5 of pcAgeCAM
        // is not "0".
        spForpa.setEnabled(false);
        if(!(pcAgeCAM.substring(5,6).equals("0"))) spForpa.setEnabled(true);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter is reported as handled, so super's default handling of that key is skipped.
        if (keyCode == KeyEvent.KEYCODE_ENTER)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The database is closed before its helper.
        if (db != null) db.close();
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }

    /**
     * Must run after leePedido, because the Info listener and the visibility check both read
     * oPedCab.
     */
    private void Eventos() {
        btnInfo = findViewById(R.id.btninfo);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            Intent intI = new Intent(view.getContext(),FrmInfoCli.class);
            Bundle bndlEnviarI= new Bundle();
            String cClienteI=oPedCab.getCliente();
            Integer piDE=oPedCab.getDE();
            bndlEnviarI.putString("CODIGO", cClienteI);
            bndlEnviarI.putInt("DE", piDE);
            intI.putExtras(bndlEnviarI);
            startActivity(intI);
            }
        });
        // The "NUEVO CLIE" placeholder client has no record to show, so the Info button is hidden
        // for it.
        if(oPedCab.getCliente().trim().equals("NUEVO CLIE")) btnInfo.setVisibility(View.GONE);

        etTexto.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
                // The first change is the programmatic load of the observations text.
                if(!plPrimObs){
				btnAceptar.setVisibility(View.VISIBLE);
			    }else plPrimObs=false;
			}
        });

        spForpa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // The first selection event comes from setting the adapter and the initial
               // position, not from the user.
               if(!plPrimFP){
               btnAceptar.setVisibility(View.VISIBLE);
               oCombo =(Combo) spForpa.getSelectedItem();
               String cCod=oCombo.getCod();
               // Row codes are numeric strings, so parseInt yields the payment code returned to
               // the caller.
               piFormaPago=Integer.parseInt(cCod);
               }else{
                   plPrimFP=false;
               }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        
    }

    
    private void TestPcob() {
    	// Runs only when the first character of pcAgeCOB is "1"; otherwise plTienePcob stays
    	// false.
    	if(pcAgeCOB.substring(0, 1).equals("1")){
    	 if(pcAgeCOB.substring(3, 4).equals("1")){ // Filtra tambien por agente.
    		   cQuery= "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = ? AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(),"%d",oGeneral.getAge());
           }else{
    		   cQuery= "SELECT fcPcoDocum FROM Pcob WHERE Pcob.fcPcoCod = ?";
                 }
             // ExecuteScalar returns the row count, or -1 when reading fails, so only one or more
             // matching rows set the flag.
             if(ExecuteScalar(cQuery, new String[]{oPedCab.getCliente()})>0)plTienePcob=true;
            }
    }

    /**
     * Fills every label from oPedCab; any exception becomes a toast and leaves the labels filled
     * only up to the failing step.
     */
    public void rellenarTV(){
        try{
		String forPago;
        // Seven lines for tvm1 to tvm7; they start as "" so the += appends below work and unused
        // lines show blank.
        String[] piFac = {"","","","","","",""};
        String tit1=oPedCab.getDocDoc();
        if(oPedCab.getTipoDoc().trim().equals("V")) tit1+=" Venta";
        else tit1+=" Devolucion";
        if(!(oPedCab.getProveedor().trim().equals("")) && oPedCab.getDocDoc().trim().equals("Pedido")) tit1+=" (NE)";
        tvTitu.setText(tit1);
		tvPedido.setText(oPedCab.getPedido());
		tvCodigo.setText(oPedCab.getCliente().trim());
		tvDE.setText(String.format(Locale.getDefault(),"%03d",oPedCab.getDE()));
		tvFiscal.setText(oPedCab.getNomFis());
		tvComercial.setText(oPedCab.getNomCom());
		// With no contact person, its caption tvtt4 is hidden as well.
		if(oPedCab.getTacto().trim().equals("")){
			tvtt4.setVisibility(View.GONE);
			tvPersona.setText("");
		}else
		tvPersona.setText(oPedCab.getTacto());
		int forpag = oPedCab.getForPago();
		// If several rows match, the last name read is kept; a code of 0 or no match gives an
		// empty label.
		if(forpag != 0){
			String cQueryFop = "SELECT fcFopNombre FROM ForPago WHERE ForPago.fiFopCodigo = " + forpag;
			Cursor c=db.rawQuery(cQueryFop, null);
		    if (c.moveToFirst()) {
		      do {
		    	  forPago = c.getString(0);
		      } while(c.moveToNext());
		    } else forPago = "";
		    c.close();
		} else forPago = "";
		tvForpago.setText(forPago);
		piFac[0]="Fecha: " + oPedCab.getFecha()+"  ";
		if(oPedCab.getDocDoc().trim().equals("Pedido")) piFac[0]+=" Sumtro.: " + oPedCab.getFechaSum();
        piFac[1]="Dto: "+ MdShared.fFormataVer(oPedCab.getDtoQto(),oGeneral.getDeciDto());
        int aux=2;// El proveedor va en un campo independiente.
        if(oPedCab.getDocDoc().trim().equals("Nota Entrega")){
            String cQueryProv="SELECT fcNEProNombre FROM Neproveedores WHERE Neproveedores.fcNEProProv = ?";
            String cProvNom="";
            Cursor c=db.rawQuery(cQueryProv, new String[]{oPedCab.getProveedor()});
            if(c.moveToFirst()){
                do{
                    cProvNom=c.getString(0);
                }while(c.moveToNext());
            }
            c.close();
            // The provider block is added only when Neproveedores has a non-blank name for the
            // document's provider.
            if(!(cProvNom.trim().equals(""))){
               piFac[aux]="(Proveedor)";
               aux+=1;
               piFac[aux]=cProvNom;
               if(!oPedCab.getAlbaranNE().trim().equals(""))piFac[aux+1]="Albaran("+oPedCab.getAlbaranNE().trim()+")";
               if(!oPedCab.getPedidoNE().trim().equals("")) {
                   if(piFac[aux+1].trim().equals(""))
                       piFac[aux+1] = "Pedido(" + oPedCab.getPedidoNE().trim() + ")";
                   else piFac[aux + 1] = "  Pedido(" +
                           oPedCab.getPedidoNE().trim() + ")"; //Tab de separación si hay más datos.
               }
               if(!piFac[aux+1].trim().equals("")) aux+=2;
               else aux+=1;
            }
        }

        int batch=0;
        if(oPedCab.getGesFac().trim().equals("1")){
            piFac[aux]="Gest.Factura(X) ";
            batch+=1;
        }
        if(oPedCab.getTR().trim().equals("1")){
            piFac[aux]+="Tasa residuos(X) ";
            batch+=1;
        }
        if(batch==2) {
            aux += 1;
            batch=0;
        }
        if(oPedCab.getFacLog().trim().equals("1")){
           piFac[aux]+="Serv.Logisticos(X) ";
           batch+=1;
        }
        if(batch==2) aux+=1;
        if(oPedCab.getPV().trim().equals("1")) piFac[aux]+="Punto verde(X) ";
        tvm1.setText(piFac[0]);
        tvm2.setText(piFac[1]);
        tvm3.setText(piFac[2]);
        tvm4.setText(piFac[3]);
        tvm5.setText(piFac[4]);
        tvm6.setText(piFac[5]);
        tvm7.setText(piFac[6]);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();}
	}
    
    @Override 
    public boolean onCreateOptionsMenu(Menu menu){
    	// The activity title changes to "Consultas" when the menu is first created.
    	setTitle("Consultas");
    	MenuItem mi;
    	getMenuInflater().inflate(R.menu.consulta1, menu);
    	mi= menu.add(0,piPenCob, 0, "Pendiente de cobro");
    	mi.getIntent();
    	mi= menu.add(0,piRies, 0, "Desglose riesgo");
    	mi.getIntent();
    	mi= menu.add(0,piEstad, 0, "Estadistica ventas");
    	mi.getIntent();
    	
    	
    	// getItem counts every item in the menu, so indexes 0 to 2 reach these three additions
    	// only when the inflated resource contributes none.
    	if(!plTienePcob) menu.getItem(0).setEnabled(false);
    	else menu.getItem(0).setEnabled(true);
        // A document not found, or one for "NUEVO CLIE", gets no risk or statistics menu options.
        if(oPedCab == null || oPedCab.getCliente().trim().equals("NUEVO CLIE")){
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
        }
    	
		return super.onCreateOptionsMenu(menu);   

    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent in;
        Bundle bundle;
    	switch (item.getItemId()) {
    	// Each entry opens another screen for the document's client and always reports the item as
    	// handled.
    	case piPenCob:
            in = new Intent(this,FrmPendCobro.class);
            bundle= new Bundle();
      	    bundle.putString("Cliente", oPedCab.getCliente());
      	    bundle.putInt("DE", oPedCab.getDE());
      	    bundle.putString("NomF", oPedCab.getNomFis());
            bundle.putString("NomC", oPedCab.getNomCom());
            // The movement route is sent when it is non-zero; otherwise the delivery route is
            // sent.
            if(oPedCab.getRutMov()!=0) bundle.putInt("Ruta",oPedCab.getRutMov());
            else bundle.putInt("Ruta",oPedCab.getRutRepa());
      	    in.putExtras(bundle);
      	    startActivity(in);
      	    return true;
    	case piRies:
    		in = new Intent(this,FrmRiesgos.class);
            bundle= new Bundle();
      	    bundle.putString("Cliente", oPedCab.getCliente());
      	    bundle.putInt("DE", oPedCab.getDE());
      	    bundle.putString("NomF", oPedCab.getNomFis());
      	    bundle.putString("NomC", oPedCab.getNomCom());
      	    in.putExtras(bundle);
      	    startActivity(in); 
      	    return true;
    	case piEstad:
            boolean plDos=false;
            // The Dos field is sent as a boolean that is true only for "1".
            if(oPedCab.getDos().trim().equals("1")) plDos=true;
            in = new Intent(this,FrmEstadisticas.class);
            bundle= new Bundle();
            bundle.putString("Cliente",oPedCab.getCliente());
            bundle.putInt("DE",oPedCab.getDE());
            bundle.putString("NomF",oPedCab.getNomFis());
            bundle.putString("NomC",oPedCab.getNomCom());
            bundle.putBoolean("DOS",plDos);
            bundle.putString("Pegar", "0");
            bundle.putString("Prov",oPedCab.getProveedor());
            in.putExtras(bundle);
            startActivity(in);
    	    return true;
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    }

    /**
     * Returns true only when the manager yields a header; a null header or any exception returns
     * false, and an exception's message is shown in a toast.
     */
    private boolean leePedido(String pcPedido, int piEjer, String pcSerie, int piCentro, int piEmisor, float pdNumero) {

        try {
            oPedCab = gesPedCAB.leePedido(pcPedido, piEjer, pcSerie, piCentro, piEmisor, pdNumero);
            if (oPedCab != null){
            }else {
                return false;
            }
        }catch (Exception e){
            Toast.makeText(this, ""+e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

	/**
	 * A failure only shows a toast and returns nothing, so onCreate goes on to CargaGenerales
	 * regardless.
	 */
	private void CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db);
			gesPedCAB = new GestorPedCAB(db);
			gestorCli = new GestorCliente(db);
		}catch (Exception e) {
			Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A writable connection is needed because the Accept handler runs an UPDATE on it.
	 */
	public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db= myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
	
	/**
	 * Fails on a null settings record or on any exception, such as gestorGEN left null by
	 * CargaGestores.
	 */
	private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null){

            }else {
                return false;
            }
        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    // Sustituye saltos de linea, apostrofes y caracteres acentuados.
    private String Filtro(String cTexto) {
        // Builds the result one character at a time: a newline becomes a space, ç/Ç becomes c, '
        // and ´ become a hyphen, and ñ/Ñ becomes N. Grave or acute vowels lose the accent and keep
        // their case, and every other character, spaces included, is copied; e.g. "Año\n'té'"
        // gives "ANo -te-".
        String cCaracter = "";
        String cReemplazo = "";
        String cTextoFiltrado = "";
        boolean plResul = false;
        for (int i = 0; i < cTexto.length(); i++) {
            plResul = false;
            cCaracter = cTexto.substring(i, i + 1);
            // plResul marks the newline case so its " " replacement, which trims to blank, is not
            // swapped back for the newline below.
            if (cTexto.charAt(i) == '\n'){
                cCaracter = " ";
                cReemplazo = " ";
                plResul = true;
            }else cReemplazo = "";
            if (cCaracter.trim().equals("ç") || cCaracter.trim().equals("Ç"))cReemplazo="c";
            if (cCaracter.trim().equals("'") || (cCaracter.trim().equals("´")))cReemplazo="-";
            if (cCaracter.trim().equals("Ñ") || cCaracter.trim().equals("ñ"))cReemplazo="N";

            if (cCaracter.trim().equals("á") || (cCaracter.trim().equals("à")))cReemplazo="a";
            if (cCaracter.trim().equals("é") || (cCaracter.trim().equals("è")))cReemplazo="e";
            if (cCaracter.trim().equals("í") || (cCaracter.trim().equals("ì")))cReemplazo="i";
            if (cCaracter.trim().equals("ó") || (cCaracter.trim().equals("ò")))cReemplazo="o";
            if (cCaracter.trim().equals("ú") || (cCaracter.trim().equals("ù")))cReemplazo="u";

            if (cCaracter.trim().equals("Á") || (cCaracter.trim().equals("À")))cReemplazo="A";
            if (cCaracter.trim().equals("É") || (cCaracter.trim().equals("È")))cReemplazo="E";
            if (cCaracter.trim().equals("Í") || (cCaracter.trim().equals("Ì")))cReemplazo="I";
            if (cCaracter.trim().equals("Ó") || (cCaracter.trim().equals("Ò")))cReemplazo="O";
            if (cCaracter.trim().equals("Ú") || (cCaracter.trim().equals("Ù")))cReemplazo="U";

            // A blank replacement means no rule matched, so the original character is kept.
            if (cReemplazo.trim().equals("") && !plResul) {
                cReemplazo = cTexto.substring(i, i + 1);
            }
            cTextoFiltrado = cTextoFiltrado + cReemplazo;
        }
        return cTextoFiltrado;
    }
	
	public  void Aviso(String mensaje) {
		// The dialog cannot be dismissed by back or an outside touch; its one button only closes
		// it and the activity stays open.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Teradroid (Ejemplosoft)");
		builder.setMessage(mensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Same count with no bound arguments.
	 */
	public int ExecuteScalar(String cQueryExecute) {
        return ExecuteScalar(cQueryExecute, null);
    }

	/**
	 * Returns how many rows the query yields, not a column value. rawQuery runs outside the try,
	 * so an error in the query itself reaches the caller instead of giving -1.
	 */
	private int ExecuteScalar(String cQueryExecute, String[] cArgs) {
        Cursor c = db.rawQuery(cQueryExecute,cArgs);
        int piCnt = 0;
        try{
            // Cuenta las filas devueltas, cierra el cursor y devuelve el total
            if (c.moveToFirst()) {
                do {
                    piCnt++;
                } while (c.moveToNext());
            } 
            c.close();
            return piCnt;
        }catch (Exception e) {
            // Si falla se cierra el cursor y se devuelve -1
            c.close();
            return -1;
        }
    }
	
	/**
	 * Must run after Eventos and leePedido: the listener's first-event skip relies on this load,
	 * and the initial row comes from oPedCab.
	 */
	private void CargaSpForpa() {
      try {
          String pcForPagoCod,pcForPagoNom;
          oCombo = new Combo("000", "Sin forma de pago");
          arrForpa.add(oCombo);
          Cursor c = db.rawQuery("SELECT ForPago.fiFopCodigo, ForPago.fcFopNombre FROM ForPago ORDER BY ForPago.fiFopCodigo", null);
          if (c.moveToFirst()) {
              do {
                  // Codes are padded to three digits to match the padded document code in the loop
                  // below, e.g. 5 gives "005".
                  pcForPagoCod = String.format(Locale.getDefault(),"%03d",c.getInt(0));
                  pcForPagoNom = c.getString(1);
                  oCombo = new Combo(pcForPagoCod,pcForPagoNom);
                  arrForpa.add(oCombo);
              } while (c.moveToNext());
          }
          c.close();
          adapForpa = new IncilinAdapter(this,arrForpa);
          spForpa.setAdapter(adapForpa);
          // Row 0 is the default; the loop moves the selection to the row matching the document's
          // code, and a code of 0 matches the placeholder itself.
          spForpa.setSelection(0);
          // Selecciona la forma de pago del documento
          for (int i=0; i< arrForpa.size();i++){
              if(arrForpa.get(i).getCod().trim().equals(String.format(Locale.getDefault(),"%03d",oPedCab.getForPago()))){
                  spForpa.setSelection(i);
                  break;
              }
          }
      }catch (Exception e) {
          // On any failure the spinner is hidden, so no payment method can be picked.
          spForpa.setVisibility(View.GONE);
          Toast.makeText(this, "CargaSpForpa() "+e.getMessage(), Toast.LENGTH_LONG).show();
      }
    }
	
	
}
