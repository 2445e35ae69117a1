/*
 * Shows one client's monthly sales and promotion figures for the current and previous year, with a
 * breakdown per key and optional charts. onCreate reads the client from the intent extras,
 * leeParametros builds the service URL from shared preferences, and llamada starts WSVentasRegalos
 * with this activity as its callback. FinalCorrectoVR stores the two returned lists, FormarLista
 * turns them into list_Completa (totals and month rows) and list_RegDes (per-key rows), and
 * VentRegalos puts list_Completa in the list. Tapping a row swaps in DesgloseRegal's filtered
 * breakdown, tracked by plVentas, while the sales and promo panels toggle a CombinedChart built by
 * Grafico.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import quaritix.WeService.WSVentasRegalos;
import quaritix.adapters.LinGastosAdapter;
import quaritix.beans.InfoCli;
import quaritix.beans.MdShared;

/**
 * Implements WSVentasRegalos.AsyncResponseVR so the service task can report back through
 * FinalCorrectoVR or FinalErrorVR. All state lives in instance fields that the handlers below
 * share.
 */
public class FrmInfoVenCli extends Activity implements WSVentasRegalos.AsyncResponseVR{
	private TextView tvTitulo;
	private ListView lvInfo;
	/**
	 * Raw sales rows from the service. FinalCorrectoVR replaces this list, and FormarLista makes
	 * one pass of its inner loop for each row.
	 */
	private ArrayList<InfoCli> list_Ventas = new ArrayList<InfoCli>();
	/**
	 * Promotion rows from the service. A row whose key trims to empty feeds the totals and month
	 * rows, and any other row feeds the per-key breakdown.
	 */
	private ArrayList<InfoCli> list_Regalos = new ArrayList<InfoCli>();
	/**
	 * Rows shown in the main list and read by the charts. FormarLista adds a TOT row (id 13) and
	 * then twelve month rows (ids 1 to 12) for each pairing of a sales row with a blank-key
	 * promotion row. The chart code starts at index 1 to skip the TOT row. Nothing in this class
	 * clears this list.
	 */
	private ArrayList<InfoCli> list_Completa = new ArrayList<InfoCli>();
	/**
	 * Per-key breakdown rows. A header row with id 0 and month text "MES" is added whenever the
	 * key changes. It is followed by one row per month (id 1 to 12) that has a nonzero current or
	 * previous-year PE value.
	 */
	private ArrayList<InfoCli> list_RegDes = new ArrayList<InfoCli>();
	/**
	 * Rows shown by the breakdown view. DesgloseRegal clears and refills this list on every call.
	 */
	private ArrayList<InfoCli> list_Claves = new ArrayList<InfoCli>();
	private InfoCli oInfoCli;
	private InfoCli oInfoCliReg;
	/**
	 * True while the list shows list_Completa and false while it shows a breakdown. The exit
	 * button and row taps branch on this flag.
	 */
	private boolean plVentas=true;
	private Button btnSalir;
	private String pcCliente;
	private String pcNombreCli;
	/**
	 * Integer extra "de". Bundle.getInt yields 0 when the extra is absent.
	 */
	private int piCliDE;
	private ProgressDialog progress;
	/**
	 * Connection settings loaded by leeParametros. They must be set before llamada reads them.
	 */
	private String pcShLicencia, pcShEmpresa, pcShDelegacion, pcShURL;
	SharedPreferences prefe;
	private Calendar poFecha;
	/**
	 * piMes is the current month, from 1 to 12, because Calendar.MONTH is zero-based and gets +1.
	 * piYear is the current year, used in the captions and chart legends.
	 */
	private int piMes, piYear;
	private LinearLayout lyTitan, lyTit, lyVentas, lyPromo, lyGrafico, lyTotales, pantalla;
	private TextView tvVenAnte, tvPrAnte, tvVenActu, tvPrActu, tvVentas,  tvVenPorce;
	private EditText etVenAA, etPromAA;
	/**
	 * Tracks which chart is showing. At most one flag is true, because opening one chart clears
	 * the other's flag.
	 */
	private boolean plGraficoVEN=false, plGraficoREG=false;
	/**
	 * The single notice dialog. DialogoAviso dismisses it before building a new one.
	 */
	private Dialog dialogAviso = null;

	private static final int MAX_Y_VALUE = 100;
	private static final int MIN_Y_VALUE = -10;

	private static final int GROUPS = 2;

	private final int count=12;
	private static final float BAR_SPACE = 0.02f;
	private static final float BAR_WIDTH = 0.4f;

	/**
	 * Static, so every instance shares it. generateLineData and generateBarData overwrite both
	 * labels each time a chart is built.
	 */
	private static String GROUP_1_LABEL="A\u00f1o ";
	private static String GROUP_2_LABEL="A\u00f1o";
	private static final String GROUP_3_LABEL = "Group 3";

	private CombinedChart chart;
	private static final int MAX_X_VALUE = 13;

	/**
	 * Binds the views, reads the extras and then starts the data load. The "cliente" and "nombre"
	 * extras must both be present, because both are trimmed for the title and a null would throw
	 * NullPointerException. leeParametros has to run before llamada, because llamada reads the
	 * URL, company, branch and licence that it loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_docrecogidos);
		
		tvTitulo =(TextView)findViewById(R.id.textView26); 
		
		lvInfo =(ListView)findViewById(R.id.listView1);
		btnSalir=(Button)findViewById(R.id.btnSalir);
		lyTit=(LinearLayout)findViewById(R.id.lyTit);
		lyTit.setVisibility(View.VISIBLE);
		lyTitan=(LinearLayout)findViewById(R.id.lyTitan);
		lyTitan.setVisibility(View.VISIBLE);
		tvVenAnte=(TextView)findViewById(R.id.tvVen20);
		tvPrAnte=(TextView)findViewById(R.id.tvPr20);
		tvVenActu=(TextView)findViewById(R.id.tvVen21);
		tvPrActu=(TextView)findViewById(R.id.tvPr21);
		tvVentas=(TextView)findViewById(R.id.tvVentas);
		tvVenPorce=(TextView)findViewById(R.id.tvVenPorce);
		lyVentas=(LinearLayout)findViewById(R.id.lyVentas);
		lyPromo=(LinearLayout)findViewById(R.id.lyPromo);
		lyGrafico=(LinearLayout)findViewById(R.id.lychart1);

		lyTotales=(LinearLayout)findViewById(R.id.lyTotales);
		etPromAA=(EditText)findViewById(R.id.etPromAA);
		etVenAA=(EditText)findViewById(R.id.etVenAA);

		chart=(CombinedChart)findViewById(R.id.chart1);

		// The chart area stays hidden until one of the sales or promo panels is tapped.
		lyGrafico.setVisibility(View.GONE);
		Bundle extras = getIntent().getExtras();
	    if (extras!= null) {
	    	pcCliente = extras.getString("cliente");
	    	piCliDE= extras.getInt("de");
	    	pcNombreCli = extras.getString("nombre");
	    }
	    tvTitulo.setText(pcCliente.trim()+"  "+pcNombreCli.trim());
		progress =new ProgressDialog(this);
		poFecha =Calendar.getInstance();
		// Calendar.MONTH counts from 0, so January becomes 1 to match the case labels used in
		// FormarLista.
		piMes=poFecha.get(Calendar.MONTH) + 1;
		EventosBotones();
		leeParametros();
		// Starts the load. The list itself is filled later, in FinalCorrectoVR.
		llamada();
		Calendar Fecha = Calendar.getInstance();

		// Sets the year captions: the previous year goes over the Ant columns and the current year
		// over the others, matching the chart legends.
		piYear = Fecha.get(Calendar.YEAR);
		tvVenAnte.setText(String.valueOf(piYear-1));
		tvVenActu.setText(String.valueOf(piYear));
		tvPrAnte.setText(String.valueOf(piYear-1));
		tvPrActu.setText(String.valueOf(piYear));
	}
	
	/**
	 * Wires the exit button, the list taps and the two chart panels. Each handler branches on the
	 * plVentas or plGrafico flags.
	 */
	private void EventosBotones() {
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In the breakdown view the button returns to the main list instead of closing the
				// activity.
				if(!plVentas) {
					VentRegalos();
				} else {
					finish();
				}
			}
		});
		
		lvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int liID;
				LinGastosAdapter adapter=(LinGastosAdapter)parent.getAdapter();
				// From the main list, a tap opens the breakdown for the tapped row's id. From the
				// breakdown, any tap returns to the main list.
				if(plVentas) {
					liID=adapter.getID(position);
					DesgloseRegal(liID);
				} else {
					VentRegalos();
				}
			}
		});
		
		lyVentas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the sales chart, or hides it if it is already showing. If the promo chart
				// is open, its flag is cleared and the chart area is redrawn with sales data, so
				// the area stays visible.
				if(!plGraficoVEN ) {
					plGraficoREG=false;
					plGraficoVEN=true;
					Grafico(true); 
					lyGrafico.setVisibility(View.VISIBLE);
				} else {
					lyGrafico.setVisibility(View.GONE);
					plGraficoVEN=false;
				}
			}
		});
		
		lyPromo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same toggle for the promo chart. Tapping this panel while the sales chart
				// shows redraws the chart rather than hiding it.
				if(!plGraficoREG ) {
					plGraficoVEN=false;
					plGraficoREG=true;

					Grafico(false); 
					lyGrafico.setVisibility(View.VISIBLE);
				} else {
					lyGrafico.setVisibility(View.GONE);
					plGraficoREG=false;
				}
			}
		});
	}
	
	public void leeParametros () {
        prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);   
        pcShLicencia = prefe.getString("licencia", "");
        pcShEmpresa = prefe.getString("empresa", "");
        pcShDelegacion = prefe.getString("delegacion", "");
        pcShURL="http://" +prefe.getString("externa", "")+":"+prefe.getString("puertoWS", "") +"/wsa/wsa1";
	}
	
	/**
	 * Shows a non-cancelable progress dialog and starts WSVentasRegalos. The dialog stays up until
	 * FinalCorrectoVR or FinalErrorVR dismisses it.
	 */
	private void llamada() {
		// Dismissed first in case the dialog is already on screen, before it is reconfigured and
		// shown again.
		if(progress.isShowing()){
			progress.dismiss();
		}
		progress.setTitle("Cargando Informaci\u00f3n....");
		progress.setMessage("Por favor espere.......");
		progress.setCancelable(false);
		progress.setIndeterminate(true);
		progress.show();             
		// Company and branch go through Integer.parseInt, so the stored values must be numeric. An
		// empty or non-numeric preference throws NumberFormatException here.
		WSVentasRegalos mostrarResultados = new WSVentasRegalos(this, pcShURL,  
				Integer.parseInt(pcShEmpresa), Integer.parseInt(pcShDelegacion), pcShLicencia, 
				pcCliente, piCliDE);  
		
		// Registers this activity to receive the task's result callbacks before execute starts it.
		mostrarResultados.respuestaWS = (WSVentasRegalos.AsyncResponseVR) this;
		mostrarResultados.execute();
	}
	
	/**
	 * Builds list_Completa and list_RegDes from list_Ventas and list_Regalos. For each sales row
	 * it reads the twelve previous-year (Ant) and current-year values, then walks every promotion
	 * row. A blank key yields a TOT row plus twelve month rows that combine this sales row with
	 * that row's PI and PE figures. Any other key yields breakdown rows. Every value first goes
	 * through MdShared.Redondea with 0, and the TOT figures go through it again with 2.
	 */
	private void FormarLista() {
		float totVentas, totPI, totPE;
		float acumAntVEnero, acumAntVFebrero, acumAntVMarzo, acumAntVAbril, acumAntVMayo,   
		     acumAntVJunio, acumAntVJulio, acumAntVAgosto,
		     acumAntVSeptiembre, acumAntVOctubre, acumAntVNoviembre,acumAntVDiciembre;
		float acumAntPIFebrero, acumAntPIMarzo, acumAntPIAbril, acumAntPIMayo, acumAntPIJunio,
			  acumAntPIJulio, acumAntPIAgosto, acumAntPISeptiembre, acumAntPIOctubre,
			  acumAntPINoviembre, acumAntPIDiciembre;
		float acumAntPEFebrero, acumAntPEMarzo, acumAntPEAbril, acumAntPEMayo, acumAntPEJunio,
		  	  acumAntPEJulio, acumAntPEAgosto, acumAntPESeptiembre, acumAntPEOctubre,
		  	  acumAntPENoviembre, acumAntPEDiciembre;
		// Key of the last breakdown row written. Together with plClaveAbierta, it decides when a
		// new header row is needed. Both persist across every row of both loops.
		String claveAnt="";
		String clave, nombre;
		boolean plClaveAbierta=false;
		for(int i=0; i<list_Ventas.size(); i++ ) {
			list_Ventas.get(i).getiID();
			float ldAntVEnero = list_Ventas.get(i).getdAntVEnero();
			float ldAntVFebrero = list_Ventas.get(i).getdAntVFebrero();
			float ldAntVMarzo = list_Ventas.get(i).getdAntVMarzo();
			float ldAntVAbril = list_Ventas.get(i).getdAntVAbril();
			float ldAntVMayo = list_Ventas.get(i).getdAntVMayo();
			float ldAntVJunio = list_Ventas.get(i).getdAntVJunio();
			float ldAntVJulio = list_Ventas.get(i).getdAntVJulio();
			float ldAntVAgosto = list_Ventas.get(i).getdAntVAgosto();
			float ldAntVSeptiembre = list_Ventas.get(i).getdAntVSeptiembre();
			float ldAntVOctubre = list_Ventas.get(i).getdAntVOctubre();
			float ldAntVNoviembre = list_Ventas.get(i).getdAntVNoviembre();
			float ldAntVDiciembre = list_Ventas.get(i).getdAntVDiciembre();
			float ldAntVMM = list_Ventas.get(i).getdAntVMM();
			float ldAntVEneroR = MdShared.Redondea(ldAntVEnero, 0);
			float ldAntVFebreroR = MdShared.Redondea(ldAntVFebrero,0);
			float ldAntVMarzoR = MdShared.Redondea(ldAntVMarzo,0);
			float ldAntVAbrilR = MdShared.Redondea(ldAntVAbril,0);
			float ldAntVMayoR = MdShared.Redondea(ldAntVMayo,0);
			float ldAntVJunioR = MdShared.Redondea(ldAntVJunio,0);
			float ldAntVJulioR = MdShared.Redondea(ldAntVJulio,0);
			float ldAntVAgostoR = MdShared.Redondea(ldAntVAgosto,0);
			float ldAntVSeptiembreR = MdShared.Redondea(ldAntVSeptiembre,0);
			float ldAntVOctubreR = MdShared.Redondea(ldAntVOctubre,0);
			float ldAntVNoviembreR = MdShared.Redondea(ldAntVNoviembre,0);
			float ldAntVDiciembreR = MdShared.Redondea(ldAntVDiciembre,0);
			float ldAntVMMR = MdShared.Redondea(ldAntVMM,0);
			// The current month's previous-year sales value is replaced by the MM figure, and the
			// other eleven months keep their own values. For example, in March ldAntVMarzoR
			// becomes ldAntVMMR.
			switch (piMes) {
			case 1:
				ldAntVEneroR=ldAntVMMR;
				break;
			case 2:
				ldAntVFebreroR=ldAntVMMR;
				break;
			case 3:
				ldAntVMarzoR=ldAntVMMR;
				break;
			case 4:
				ldAntVAbrilR=ldAntVMMR;
				break;
			case 5:
				ldAntVMayoR=ldAntVMMR;
				break;
			case 6:
				ldAntVJunioR=ldAntVMMR;
				break;
			case 7:
				ldAntVJulioR=ldAntVMMR;
				break;
			case 8:
				ldAntVAgostoR=ldAntVMMR;
				break;
			case 9:
				ldAntVSeptiembreR=ldAntVMMR;
				break;
			case 10:
				ldAntVOctubreR=ldAntVMMR;
				break;
			case 11:
				ldAntVNoviembreR=ldAntVMMR;
				break;
			case 12:
				ldAntVDiciembreR=ldAntVMMR;
				break;
			}
			float ldVEnero = list_Ventas.get(i).getdVEnero();
			float ldVFebrero = list_Ventas.get(i).getdVFebrero();
			float ldVMarzo = list_Ventas.get(i).getdVMarzo();
			float ldVAbril = list_Ventas.get(i).getdVAbril();
			float ldVMayo = list_Ventas.get(i).getdVMayo();
			float ldVJunio = list_Ventas.get(i).getdVJunio();
			float ldVJulio = list_Ventas.get(i).getdVJulio();
			float ldVAgosto = list_Ventas.get(i).getdVAgosto();
			float ldVSeptiembre = list_Ventas.get(i).getdVSeptiembre();
			float ldVOctubre = list_Ventas.get(i).getdVOctubre();
			float ldVNoviembre = list_Ventas.get(i).getdVNoviembre();
			float ldVDiciembre = list_Ventas.get(i).getdVDiciembre();
			float ldVEneroR = MdShared.Redondea(ldVEnero, 0);
			float ldVFebreroR = MdShared.Redondea(ldVFebrero,0);
			float ldVMarzoR = MdShared.Redondea(ldVMarzo,0);
			float ldVAbrilR = MdShared.Redondea(ldVAbril,0);
			float ldVMayoR = MdShared.Redondea(ldVMayo,0);
			float ldVJunioR = MdShared.Redondea(ldVJunio,0);
			float ldVJulioR = MdShared.Redondea(ldVJulio,0);
			float ldVAgostoR = MdShared.Redondea(ldVAgosto,0);
			float ldVSeptiembreR = MdShared.Redondea(ldVSeptiembre,0);
			float ldVOctubreR = MdShared.Redondea(ldVOctubre,0);
			float ldVNoviembreR = MdShared.Redondea(ldVNoviembre,0);
			float ldVDiciembreR = MdShared.Redondea(ldVDiciembre,0);
			// Declared once per sales row and assigned only inside the branch that uses them.
			float ldPIEneroR, ldPIFebreroR, ldPIMarzoR, ldPIAbrilR,
					ldPIMayoR, ldPIJunioR, ldPIJulioR, ldPIAgostoR, 
					ldPISeptiembreR, ldPIOctubreR, ldPINoviembreR, ldPIDiciembreR,
					ldAntPIEneroR, ldAntPIFebreroR, ldAntPIMarzoR, ldAntPIJulioR,
					ldAntPIAbrilR, ldAntPIMayoR, ldAntPIJunioR, ldAntPIAgostoR, 
					ldAntPISeptiembreR, ldAntPIOctubreR, ldAntPINoviembreR, ldAntPIDiciembreR,
					ldAntPIMMR;
			float ldPEEneroR, ldPEFebreroR, ldPEMarzoR, ldPEAbrilR,
				ldPEMayoR, ldPEJunioR, ldPEJulioR, ldPEAgostoR, 
				ldPESeptiembreR, ldPEOctubreR, ldPENoviembreR, ldPEDiciembreR;
			float ldAntPEEneroR, ldAntPEFebreroR, ldAntPEMarzoR, ldAntPEJulioR,
				ldAntPEAbrilR, ldAntPEMayoR, ldAntPEJunioR, ldAntPEAgostoR, 
				ldAntPESeptiembreR, ldAntPEOctubreR, ldAntPENoviembreR, ldAntPEDiciembreR;
			// Each promotion row is handled against the current sales row. With several sales
			// rows, every blank-key promotion row adds its thirteen rows once per sales row.
			for(int p=0;	p<list_Regalos.size(); p++) {
				// A key that trims to empty marks the row that carries the client's monthly PI and
				// PE figures.
				if(list_Regalos.get(p).getcKEy().trim().equals("")) {
					list_Regalos.get(p).getcKEy();
					list_Regalos.get(p).getcNom();
					float ldPIEnero = list_Regalos.get(p).getdPIEnero() ;
					float ldPIFebrero = list_Regalos.get(p).getdPIFebrero();
					float ldPIMarzo = list_Regalos.get(p).getdPIMarzo();
					float ldPIAbril = list_Regalos.get(p).getdPIAbril();
					float ldPIMayo = list_Regalos.get(p).getdPIMayo();
					float ldPIJunio = list_Regalos.get(p).getdPIJunio();
					float ldPIJulio = list_Regalos.get(p).getdPIJulio();
					float ldPIAgosto = list_Regalos.get(p).getdPIAgosto();
					float ldPISeptiembre = list_Regalos.get(p).getdPISeptiembre();
					float ldPIOctubre = list_Regalos.get(p).getdPIOctubre();
					float ldPINoviembre = list_Regalos.get(p).getdPINoviembre();
					float ldPIDiciembre = list_Regalos.get(p).getdPIDiciembre();
					ldPIEneroR = MdShared.Redondea(ldPIEnero, 0);
					ldPIFebreroR = MdShared.Redondea(ldPIFebrero,0);
					ldPIMarzoR = MdShared.Redondea(ldPIMarzo,0);
					ldPIAbrilR = MdShared.Redondea(ldPIAbril,0);
					ldPIMayoR = MdShared.Redondea(ldPIMayo,0);
					ldPIJunioR = MdShared.Redondea(ldPIJunio,0);
					ldPIJulioR = MdShared.Redondea(ldPIJulio,0);
					ldPIAgostoR = MdShared.Redondea(ldPIAgosto,0);
					ldPISeptiembreR = MdShared.Redondea(ldPISeptiembre,0);
					ldPIOctubreR = MdShared.Redondea(ldPIOctubre,0);
					ldPINoviembreR = MdShared.Redondea(ldPINoviembre,0);
					ldPIDiciembreR = MdShared.Redondea(ldPIDiciembre,0);
					float ldAntPIEnero = list_Regalos.get(p).getdAntPIEnero() ;
					float ldAntPIFebrero = list_Regalos.get(p).getdAntPIFebrero();
					float ldAntPIMarzo = list_Regalos.get(p).getdAntPIMarzo();
					float ldAntPIAbril = list_Regalos.get(p).getdAntPIAbril();
					float ldAntPIMayo = list_Regalos.get(p).getdAntPIMayo();
					float ldAntPIJunio = list_Regalos.get(p).getdAntPIJunio();
					float ldAntPIJulio = list_Regalos.get(p).getdAntPIJulio();
					float ldAntPIAgosto = list_Regalos.get(p).getdAntPIAgosto();
					float ldAntPISeptiembre = list_Regalos.get(p).getdAntPISeptiembre();
					float ldAntPIOctubre = list_Regalos.get(p).getdAntPIOctubre();
					float ldAntPINoviembre = list_Regalos.get(p).getdAntPINoviembre();
					float ldAntPIDiciembre = list_Regalos.get(p).getdAntPIDiciembre();
					float ldAntPIMM = list_Regalos.get(p).getdAntPIMM();
					ldAntPIEneroR = MdShared.Redondea(ldAntPIEnero, 0);
					ldAntPIFebreroR = MdShared.Redondea(ldAntPIFebrero,0);
					ldAntPIMarzoR = MdShared.Redondea(ldAntPIMarzo,0);
					ldAntPIAbrilR = MdShared.Redondea(ldAntPIAbril,0);
					ldAntPIMayoR = MdShared.Redondea(ldAntPIMayo,0);
					ldAntPIJunioR = MdShared.Redondea(ldAntPIJunio,0);
					ldAntPIJulioR = MdShared.Redondea(ldAntPIJulio,0);
					ldAntPIAgostoR = MdShared.Redondea(ldAntPIAgosto,0);
					ldAntPISeptiembreR = MdShared.Redondea(ldAntPISeptiembre,0);
					ldAntPIOctubreR = MdShared.Redondea(ldAntPIOctubre,0);
					ldAntPINoviembreR = MdShared.Redondea(ldAntPINoviembre,0);
					ldAntPIDiciembreR = MdShared.Redondea(ldAntPIDiciembre,0);
					ldAntPIMMR = MdShared.Redondea(ldAntPIMM,0);
					
					float ldPEEnero = list_Regalos.get(p).getdPEEnero() ;
					float ldPEFebrero = list_Regalos.get(p).getdPEFebrero();
					float ldPEMarzo = list_Regalos.get(p).getdPEMarzo();
					float ldPEAbril = list_Regalos.get(p).getdPEAbril();
					float ldPEMayo = list_Regalos.get(p).getdPEMayo();
					float ldPEJunio = list_Regalos.get(p).getdPEJunio();
					float ldPEJulio = list_Regalos.get(p).getdPEJulio();
					float ldPEAgosto = list_Regalos.get(p).getdPEAgosto();
					float ldPESeptiembre = list_Regalos.get(p).getdPESeptiembre();
					float ldPEOctubre = list_Regalos.get(p).getdPEOctubre();
					float ldPENoviembre = list_Regalos.get(p).getdPENoviembre();
					float ldPEDiciembre = list_Regalos.get(p).getdPEDiciembre();
					ldPEEneroR = MdShared.Redondea(ldPEEnero, 0);
					ldPEFebreroR = MdShared.Redondea(ldPEFebrero,0);
					ldPEMarzoR = MdShared.Redondea(ldPEMarzo,0);
					ldPEAbrilR = MdShared.Redondea(ldPEAbril,0);
					ldPEMayoR = MdShared.Redondea(ldPEMayo,0);
					ldPEJunioR = MdShared.Redondea(ldPEJunio,0);
					ldPEJulioR = MdShared.Redondea(ldPEJulio,0);
					ldPEAgostoR = MdShared.Redondea(ldPEAgosto,0);
					ldPESeptiembreR = MdShared.Redondea(ldPESeptiembre,0);
					ldPEOctubreR = MdShared.Redondea(ldPEOctubre,0);
					ldPENoviembreR = MdShared.Redondea(ldPENoviembre,0);
					ldPEDiciembreR = MdShared.Redondea(ldPEDiciembre,0);
					float ldAntPEEnero = list_Regalos.get(p).getdAntPEEnero() ;
					float ldAntPEFebrero = list_Regalos.get(p).getdAntPEFebrero();
					float ldAntPEMarzo = list_Regalos.get(p).getdAntPEMarzo();
					float ldAntPEAbril = list_Regalos.get(p).getdAntPEAbril();
					float ldAntPEMayo = list_Regalos.get(p).getdAntPEMayo();
					float ldAntPEJunio = list_Regalos.get(p).getdAntPEJunio();
					float ldAntPEJulio = list_Regalos.get(p).getdAntPEJulio();
					float ldAntPEAgosto = list_Regalos.get(p).getdAntPEAgosto();
					float ldAntPESeptiembre = list_Regalos.get(p).getdAntPESeptiembre();
					float ldAntPEOctubre = list_Regalos.get(p).getdAntPEOctubre();
					float ldAntPENoviembre = list_Regalos.get(p).getdAntPENoviembre();
					float ldAntPEDiciembre = list_Regalos.get(p).getdAntPEDiciembre();
					float ldAntPEMM = MdShared.Redondea(list_Regalos.get(p).getdAntPEMM(),0);
					ldAntPEEneroR = MdShared.Redondea(ldAntPEEnero, 0);
					ldAntPEFebreroR = MdShared.Redondea(ldAntPEFebrero,0);
					ldAntPEMarzoR = MdShared.Redondea(ldAntPEMarzo,0);
					ldAntPEAbrilR = MdShared.Redondea(ldAntPEAbril,0);
					ldAntPEMayoR = MdShared.Redondea(ldAntPEMayo,0);
					ldAntPEJunioR = MdShared.Redondea(ldAntPEJunio,0);
					ldAntPEJulioR = MdShared.Redondea(ldAntPEJulio,0);
					ldAntPEAgostoR = MdShared.Redondea(ldAntPEAgosto,0);
					ldAntPESeptiembreR = MdShared.Redondea(ldAntPESeptiembre,0);
					ldAntPEOctubreR = MdShared.Redondea(ldAntPEOctubre,0);
					ldAntPENoviembreR = MdShared.Redondea(ldAntPENoviembre,0);
					ldAntPEDiciembreR = MdShared.Redondea(ldAntPEDiciembre,0);
					
					// As with sales, the current month's previous-year PI and PE values are
					// replaced by their MM figures.
					switch (piMes) {
					case 1:
						ldAntPIEneroR=ldAntPIMMR;
						ldAntPEEneroR=ldAntPEMM;
						break;
					case 2:
						ldAntPIFebreroR=ldAntPIMMR;
						ldAntPEFebreroR=ldAntPEMM;
						break;
					case 3:
						ldAntPIMarzoR=ldAntPIMMR;
						ldAntPEMarzoR=ldAntPEMM;
						break;
					case 4:
						ldAntPIAbrilR=ldAntPIMMR;
						ldAntPEAbrilR=ldAntPEMM;
						break;
					case 5:
						ldAntPIMayoR=ldAntPIMMR;
						ldAntPEMayoR=ldAntPEMM;
						break;
					case 6:
						ldAntPIJunioR=ldAntPIMMR;
						ldAntPEJunioR=ldAntPEMM;
						break;
					case 7:
						ldAntPIJulioR=ldAntPIMMR;
						ldAntPEJulioR=ldAntPEMM;
						break;
					case 8:
						ldAntPIAgostoR=ldAntPIMMR;
						ldAntPEAgostoR=ldAntPEMM;
						break;
					case 9:
						ldAntPISeptiembreR=ldAntPIMMR;
						ldAntPESeptiembreR=ldAntPEMM;
						break;
					case 10:
						ldAntPIOctubreR=ldAntPIMMR;
						ldAntPEOctubreR=ldAntPEMM;
						break;
					case 11:
						ldAntPINoviembreR=ldAntPIMMR;
						ldAntPENoviembreR=ldAntPEMM;
						break;
					case 12:
						ldAntPIDiciembreR=ldAntPIMMR;
						ldAntPEDiciembreR=ldAntPEMM;
						break;
	
					}					
					// Running totals of previous-year sales: each month holds the sum from January
					// through that month, so acumAntVDiciembre is the whole year. With 10, 20 and
					// 30 for January to March, acumAntVMarzo is 60.
					acumAntVEnero=ldAntVEneroR;
					acumAntVFebrero=acumAntVEnero+ldAntVFebreroR;
					acumAntVMarzo=acumAntVFebrero+ldAntVMarzoR;
					acumAntVAbril=acumAntVMarzo+ldAntVAbrilR;
					acumAntVMayo=acumAntVAbril+ldAntVMayoR;
					acumAntVJunio=acumAntVMayo+ldAntVJunioR;
					acumAntVJulio=acumAntVJunio+ldAntVJulioR;
					acumAntVAgosto=acumAntVJulio+ldAntVAgostoR;
					acumAntVSeptiembre=acumAntVAgosto+ldAntVSeptiembreR;
					acumAntVOctubre=acumAntVSeptiembre+ldAntVOctubreR;
					acumAntVNoviembre=acumAntVOctubre+ldAntVNoviembreR;
					acumAntVDiciembre=acumAntVNoviembre+ldAntVDiciembreR;
		
					// The current-year totals for sales, PI and PE are plain sums of the twelve
					// months.
					totVentas= ldVEneroR + ldVFebreroR + ldVMarzoR + ldVAbrilR + ldVMayoR+
									ldVJunioR + ldVJulioR + ldVAgostoR + ldVSeptiembreR +
									ldVOctubreR + ldVNoviembreR + ldVDiciembreR;
	
					totPI =ldPIEneroR + ldPIFebreroR + ldPIMarzoR + ldPIAbrilR +
							ldPIMayoR + ldPIJunioR + ldPIJulioR + ldPIAgostoR + 
							ldPISeptiembreR + ldPIOctubreR + ldPINoviembreR + ldPIDiciembreR;
	
					// The PI and PE running totals start at February, as January plus February.
					// January alone is used directly in the month-1 case below.
					acumAntPIFebrero=ldAntPIEneroR+ldAntPIFebreroR;
					acumAntPIMarzo=acumAntPIFebrero+ldAntPIMarzoR;
					acumAntPIAbril=acumAntPIMarzo+ldAntPIAbrilR;
					acumAntPIMayo=acumAntPIAbril+ldAntPIMayoR;
					acumAntPIJunio=acumAntPIMayo+ldAntPIJunioR;
					acumAntPIJulio=acumAntPIJunio+ldAntPIJulioR;
					acumAntPIAgosto=acumAntPIJulio+ldAntPIAgostoR;
					acumAntPISeptiembre=acumAntPIAgosto+ldAntPISeptiembreR;
					acumAntPIOctubre=acumAntPISeptiembre+ldAntPIOctubreR;
					acumAntPINoviembre=acumAntPIOctubre+ldAntPINoviembreR;
					acumAntPIDiciembre=acumAntPINoviembre+ldAntPIDiciembreR;
					
					totPE = ldPEEneroR + ldPEFebreroR + ldPEMarzoR + ldPEAbrilR + ldPEMayoR + ldPEJunioR +
							ldPEJulioR + ldPEAgostoR + ldPESeptiembreR + ldPEOctubreR + ldPENoviembreR + 
							ldPEDiciembreR;
	
					acumAntPEFebrero=ldAntPEEneroR+ldAntPEFebreroR;
					acumAntPEMarzo=acumAntPEFebrero+ldAntPEMarzoR;
					acumAntPEAbril=acumAntPEMarzo+ldAntPEAbrilR;
					acumAntPEMayo=acumAntPEAbril+ldAntPEMayoR;
					acumAntPEJunio=acumAntPEMayo+ldAntPEJunioR;
					acumAntPEJulio=acumAntPEJunio+ldAntPEJulioR;
					acumAntPEAgosto=acumAntPEJulio+ldAntPEAgostoR;
					acumAntPESeptiembre=acumAntPEAgosto+ldAntPESeptiembreR;
					acumAntPEOctubre=acumAntPESeptiembre+ldAntPEOctubreR;
					acumAntPENoviembre=acumAntPEOctubre+ldAntPENoviembreR;
					acumAntPEDiciembre=acumAntPENoviembre+ldAntPEDiciembreR;
	
					// Recomputed from the same poFecha, so piMes holds the same month as before.
					piMes=poFecha.get(Calendar.MONTH) +1;
					lyTotales.setVisibility(View.VISIBLE);
					// Formats with at most three fraction digits and no grouping, so 1234.5 shows
					// as 1234.5. The separators follow the default locale.
					NumberFormat formateador = new DecimalFormat("##.###");
					// These fields receive the full-year previous totals (sales, and PI plus PE).
					// This happens before the switch below narrows the same variables to year to
					// date.
					etVenAA.setText(String.valueOf(formateador.format(acumAntVDiciembre)));
					etPromAA.setText(String.valueOf(formateador.format(acumAntPIDiciembre+acumAntPEDiciembre)));
	
					// Narrows each previous-year total to January through the current month, so
					// the TOT row compares like periods. In April, acumAntVDiciembre becomes
					// January + February + March + the April MM value. In December the default
					// case keeps the full year. In January only the January value is used, which
					// is the MM figure.
					switch (piMes) {
					case 1:
						acumAntPEDiciembre=ldAntPEEneroR;
						acumAntPIDiciembre=ldAntPIEneroR;
						acumAntVDiciembre=ldAntVEneroR;
						break;
					case 2:
						acumAntVDiciembre=acumAntVFebrero;
						acumAntPIDiciembre=acumAntPIFebrero;
						acumAntPEDiciembre=acumAntPEFebrero;
						break;
					case 3:
						acumAntVDiciembre=acumAntVMarzo;
						acumAntPIDiciembre=acumAntPIMarzo;
						acumAntPEDiciembre=acumAntPEMarzo;
						break;
					case 4:
						acumAntVDiciembre=acumAntVAbril;
						acumAntPIDiciembre=acumAntPIAbril;
						acumAntPEDiciembre=acumAntPEAbril;
						break;
					case 5:
						acumAntPEDiciembre=acumAntPEMayo;
						acumAntPIDiciembre=acumAntPIMayo;
						acumAntVDiciembre=acumAntVMayo;
						break;
					case 6:
						acumAntPEDiciembre=acumAntPEJunio;
						acumAntPIDiciembre=acumAntPIJunio;
						acumAntVDiciembre=acumAntVJunio;
						break;
					case 7:
						acumAntPEDiciembre=acumAntPEJulio;
						acumAntPIDiciembre=acumAntPIJulio;
						acumAntVDiciembre=acumAntVJulio;
						break;
					case 8:
						acumAntVDiciembre=acumAntVAgosto;
						acumAntPIDiciembre=acumAntPIAgosto;
						acumAntPEDiciembre=acumAntPEAgosto;
						break;
					case 9:
						acumAntVDiciembre=acumAntVSeptiembre;
						acumAntPIDiciembre=acumAntPISeptiembre;
						acumAntPEDiciembre=acumAntPESeptiembre;
						break;
					case 10:
						acumAntVDiciembre=acumAntVOctubre;
						acumAntPIDiciembre=acumAntPIOctubre;
						acumAntPEDiciembre=acumAntPEOctubre;
						break;
					case 11:
						acumAntVDiciembre=acumAntVNoviembre;
						acumAntPIDiciembre=acumAntPINoviembre;
						acumAntPEDiciembre=acumAntPENoviembre;
						break;
					default:  
						break;
					}
					// The TOT row uses id 13, so its id never equals a month id. Its figures go
					// through Redondea with 2. It is added before the month rows, which is why the
					// charts start at index 1.
					oInfoCli= new InfoCli(13, "TOT", MdShared.Redondea(acumAntVDiciembre,2),
								 MdShared.Redondea(totVentas,2), MdShared.Redondea(totPI,2), 
								 MdShared.Redondea(acumAntPIDiciembre,2),MdShared.Redondea(totPE,2),
								 MdShared.Redondea(acumAntPEDiciembre,2));
					list_Completa.add(oInfoCli);
					//ENERO
					oInfoCli= new InfoCli(1, "ENE", ldAntVEneroR, 
								ldVEneroR, ldPIEneroR, ldAntPIEneroR, ldPEEneroR, ldAntPEEneroR);
					list_Completa.add(oInfoCli);
					oInfoCli= new InfoCli(2, "FEB", ldAntVFebreroR, 
							 ldVFebreroR, ldPIFebreroR, ldAntPIFebreroR, ldPEFebreroR, ldAntPEFebreroR);
					list_Completa.add(oInfoCli);
					oInfoCli= new InfoCli(3, "MAR", ldAntVMarzoR, 
							 ldVMarzoR, ldPIMarzoR, ldAntPIMarzoR, ldPEMarzoR, ldAntPEMarzoR);
					list_Completa.add(oInfoCli);
					oInfoCli= new InfoCli(4, "ABR", ldAntVAbrilR, 
							 ldVAbrilR, ldPIAbrilR, ldAntPIAbrilR, ldPEAbrilR, ldAntPEAbrilR);
					list_Completa.add(oInfoCli);
					oInfoCli= new InfoCli(5, "MAY", ldAntVMayoR, 
							 ldVMayoR, ldPIMayoR, ldAntPIMayoR, ldPEMayoR, ldAntPEMayoR);
					list_Completa.add(oInfoCli);
					oInfoCli= new InfoCli(6, "JUN", ldAntVJunioR, 
							 ldVJunioR, ldPIJunioR, ldAntPIJunioR, ldPEJunioR, ldAntPEJunioR);
					list_Completa.add(oInfoCli);
					oInfoCli= new InfoCli(7, "JUL", ldAntVJulioR, 
							 ldVJulioR, ldPIJulioR, ldAntPIJulioR, ldPEJulioR, ldAntPEJulioR);
					list_Completa.add(oInfoCli);
					oInfoCli= new InfoCli(8, "AGO", ldAntVAgostoR, 
							 ldVAgostoR, ldPIAgostoR, ldAntPIAgostoR, ldPEAgostoR, ldAntPEAgostoR);
					list_Completa.add(oInfoCli);
					oInfoCli= new InfoCli(9, "SEP", ldAntVSeptiembreR, 
							 ldVSeptiembreR, ldPISeptiembreR, ldAntPISeptiembreR, ldPESeptiembreR, ldAntPESeptiembreR);
					list_Completa.add(oInfoCli);
					oInfoCli= new InfoCli(10, "OCT", ldAntVOctubreR, 
							 ldVOctubreR, ldPIOctubreR, ldAntPIOctubreR, ldPEOctubreR, ldAntPEOctubreR);
					list_Completa.add(oInfoCli);
					oInfoCli= new InfoCli(11, "NOV", ldAntVNoviembreR, 
							 ldVNoviembreR, ldPINoviembreR, ldAntPINoviembreR, ldPENoviembreR, ldAntPENoviembreR);
					list_Completa.add(oInfoCli);
					oInfoCli= new InfoCli(12, "DIC", ldAntVDiciembreR, 
							 ldVDiciembreR, ldPIDiciembreR, ldAntPIDiciembreR, ldPEDiciembreR, ldAntPEDiciembreR);
					list_Completa.add(oInfoCli);
				
				} else {
					// Non-blank keys contribute only their current and previous-year PE values to
					// the breakdown. PI is not read here, and no MM replacement is applied.
					clave=list_Regalos.get(p).getcKEy();
					nombre=list_Regalos.get(p).getcNom();
					float ldPEEnero1 = list_Regalos.get(p).getdPEEnero() ;
					float ldPEFebrero1 = list_Regalos.get(p).getdPEFebrero();
					float ldPEMarzo1 = list_Regalos.get(p).getdPEMarzo();
					float ldPEAbril1 = list_Regalos.get(p).getdPEAbril();
					float ldPEMayo1 = list_Regalos.get(p).getdPEMayo();
					float ldPEJunio1 = list_Regalos.get(p).getdPEJunio();
					float ldPEJulio1 = list_Regalos.get(p).getdPEJulio();
					float ldPEAgosto1 = list_Regalos.get(p).getdPEAgosto();
					float ldPESeptiembre1 = list_Regalos.get(p).getdPESeptiembre();
					float ldPEOctubre1 = list_Regalos.get(p).getdPEOctubre();
					float ldPENoviembre1 = list_Regalos.get(p).getdPENoviembre();
					float ldPEDiciembre1 = list_Regalos.get(p).getdPEDiciembre();
					ldPEEneroR = MdShared.Redondea(ldPEEnero1, 0);
					ldPEFebreroR = MdShared.Redondea(ldPEFebrero1,0);
					ldPEMarzoR = MdShared.Redondea(ldPEMarzo1,0);
					ldPEAbrilR = MdShared.Redondea(ldPEAbril1,0);
					ldPEMayoR = MdShared.Redondea(ldPEMayo1,0);
					ldPEJunioR = MdShared.Redondea(ldPEJunio1,0);
					ldPEJulioR = MdShared.Redondea(ldPEJulio1,0);
					ldPEAgostoR = MdShared.Redondea(ldPEAgosto1,0);
					ldPESeptiembreR = MdShared.Redondea(ldPESeptiembre1,0);
					ldPEOctubreR = MdShared.Redondea(ldPEOctubre1,0);
					ldPENoviembreR = MdShared.Redondea(ldPENoviembre1,0);
					ldPEDiciembreR = MdShared.Redondea(ldPEDiciembre1,0);
					float ldAntPEEnero1 = list_Regalos.get(p).getdAntPEEnero() ;
					float ldAntPEFebrero1 = list_Regalos.get(p).getdAntPEFebrero();
					float ldAntPEMarzo1 = list_Regalos.get(p).getdAntPEMarzo();
					float ldAntPEAbril1 = list_Regalos.get(p).getdAntPEAbril();
					float ldAntPEMayo1 = list_Regalos.get(p).getdAntPEMayo();
					float ldAntPEJunio1 = list_Regalos.get(p).getdAntPEJunio();
					float ldAntPEJulio1 = list_Regalos.get(p).getdAntPEJulio();
					float ldAntPEAgosto1 = list_Regalos.get(p).getdAntPEAgosto();
					float ldAntPESeptiembre1 = list_Regalos.get(p).getdAntPESeptiembre();
					float ldAntPEOctubre1 = list_Regalos.get(p).getdAntPEOctubre();
					float ldAntPENoviembre1 = list_Regalos.get(p).getdAntPENoviembre();
					float ldAntPEDiciembre1 = list_Regalos.get(p).getdAntPEDiciembre();
					ldAntPEEneroR = MdShared.Redondea(ldAntPEEnero1, 0);
					ldAntPEFebreroR = MdShared.Redondea(ldAntPEFebrero1,0);
					ldAntPEMarzoR = MdShared.Redondea(ldAntPEMarzo1,0);
					ldAntPEAbrilR = MdShared.Redondea(ldAntPEAbril1,0);
					ldAntPEMayoR = MdShared.Redondea(ldAntPEMayo1,0);
					ldAntPEJunioR = MdShared.Redondea(ldAntPEJunio1,0);
					ldAntPEJulioR = MdShared.Redondea(ldAntPEJulio1,0);
					ldAntPEAgostoR = MdShared.Redondea(ldAntPEAgosto1,0);
					ldAntPESeptiembreR = MdShared.Redondea(ldAntPESeptiembre1,0);
					ldAntPEOctubreR = MdShared.Redondea(ldAntPEOctubre1,0);
					ldAntPENoviembreR = MdShared.Redondea(ldAntPENoviembre1,0);
					ldAntPEDiciembreR = MdShared.Redondea(ldAntPEDiciembre1,0);
					
					// A key that differs from the previous one reopens the header. When the same
					// key appears in consecutive rows, no second header is added.
					if(!claveAnt.trim().equals(clave)){
						plClaveAbierta=false;
					}
					if(!plClaveAbierta ) {
						oInfoCliReg=new InfoCli(0,clave, nombre, "MES", 0, 0);
						list_RegDes.add(oInfoCliReg);
						plClaveAbierta=true;
					}
					// Months where both the current and previous-year PE values are zero are left
					// out, so a key can have a header and few or no month rows.
					if(ldPEEneroR!=0 || ldAntPEEneroR!=0) {
						oInfoCliReg=new InfoCli(1,clave, "", "ENE", ldPEEneroR, ldAntPEEneroR);
						list_RegDes.add(oInfoCliReg);
					}
					if(ldPEFebreroR!=0 || ldAntPEFebreroR!=0) {
						oInfoCliReg=new InfoCli(2,clave, "", "FEB", ldPEFebreroR, ldAntPEFebreroR);				
						list_RegDes.add(oInfoCliReg);
					}
					if(ldPEMarzoR!=0 || ldAntPEMarzoR!=0) {
						oInfoCliReg=new InfoCli(3,clave, "", "MAR", ldPEMarzoR, ldAntPEMarzoR);
						list_RegDes.add(oInfoCliReg);
					}
					if(ldPEAbrilR!=0 || ldAntPEAbrilR!=0) {
						oInfoCliReg=new InfoCli(4,clave, "", "ABR", ldPEAbrilR, ldAntPEAbrilR);
						list_RegDes.add(oInfoCliReg);
					}
					if(ldPEMayoR!=0 || ldAntPEMayoR!=0) {
						oInfoCliReg=new InfoCli(5,clave, "", "MAY", ldPEMayoR, ldAntPEMayoR);
						list_RegDes.add(oInfoCliReg);
					}
					if(ldPEJunioR!=0 || ldAntPEJunioR!=0) {
						oInfoCliReg=new InfoCli(6,clave, "", "JUN", ldPEJunioR, ldAntPEJunioR);
						list_RegDes.add(oInfoCliReg);
					}
					if(ldPEJulioR!=0 || ldAntPEJulioR!=0) {
						oInfoCliReg=new InfoCli(7,clave, "", "JUL", ldPEJulioR, ldAntPEJulioR);
						list_RegDes.add(oInfoCliReg);
					}
					if(ldPEAgostoR!=0 || ldAntPEAgostoR!=0) {
						oInfoCliReg=new InfoCli(8,clave, "", "AGO", ldPEAgostoR, ldAntPEAgostoR);
						list_RegDes.add(oInfoCliReg);
					}
					if(ldPESeptiembreR!=0 || ldAntPESeptiembreR!=0) {
						oInfoCliReg=new InfoCli(9,clave, "", "SEP", ldPESeptiembreR, ldAntPESeptiembreR);
						list_RegDes.add(oInfoCliReg);
					}
					if(ldPEOctubreR!=0 || ldAntPEOctubreR!=0) {
						oInfoCliReg=new InfoCli(10,clave, "", "OCT", ldPEOctubreR, ldAntPEOctubreR);
						list_RegDes.add(oInfoCliReg);
					}
					if(ldPENoviembreR!=0 || ldAntPENoviembreR!=0) {
						oInfoCliReg=new InfoCli(11,clave, "", "NOV", ldPENoviembreR, ldAntPENoviembreR);
						list_RegDes.add(oInfoCliReg);
					}
					if(ldPEDiciembreR!=0 || ldAntPEDiciembreR!=0) {
						oInfoCliReg=new InfoCli(12,clave, "", "DIC", ldPEDiciembreR, ldAntPEDiciembreR);
						list_RegDes.add(oInfoCliReg);
					}
					// Remembered for the next promotion row, including across sales rows.
					claveAnt=clave;
					plClaveAbierta=true;
				}
			}	
		}
	}
	
	/**
	 * Restores the main view: sets plVentas to true, shows the sales captions and binds
	 * list_Completa through the three-argument LinGastosAdapter.
	 */
	private void VentRegalos() {
		plVentas=true;
		tvVenAnte.setVisibility(View.VISIBLE);
		tvVenActu.setVisibility(View.VISIBLE);
		tvVentas.setVisibility(View.VISIBLE);
		tvVenPorce.setVisibility(View.VISIBLE);
		LinGastosAdapter adapter=new LinGastosAdapter(this, list_Completa, true); 
		lvInfo.setAdapter(adapter);	
	}
	
	/**
	 * Builds the breakdown for one month id. It keeps the list_RegDes month rows whose id matches,
	 * puts each key's header row in front of its rows, and shows them through the four-argument
	 * LinGastosAdapter. If no month row matches, the screen stays on the main view and shows a
	 * notice instead. For example, if key A has March and April rows and key B has only January,
	 * id 3 gives A's header followed by A's March row.
	 */
	private void DesgloseRegal(int id) {
		plVentas=false;
		ArrayList<InfoCli> list = new ArrayList<InfoCli>();   
		tvVenAnte.setVisibility(View.GONE);
		tvVenActu.setVisibility(View.GONE);
		tvVentas.setVisibility(View.GONE);
		tvVenPorce.setVisibility(View.GONE);
		list = new ArrayList<InfoCli>(); 
		ArrayList<InfoCli> list1 = new ArrayList<InfoCli>(); 
		list.addAll(list_RegDes);  //Copia lista completa
		// Removes non-matching rows by walking backward, so removals do not shift rows still to be
		// checked.
		for(int i=list.size()-1;i>=0;i--) {
			if(list.get(i).getiID()!=id) {
				list.remove(i);
			}
		}
		String claveAnt="";
		for(int i=0;i<list.size();i++) {
			// Header rows (id 0) survive the filter only when id is 0, and they are skipped here,
			// so that case ends with no month rows.
			if(list.get(i).getiID()!=0){
				// Introduce el primer registro con el nombre de la clave
				String clave=list.get(i).getcKEy();
				if(!clave.trim().equals(claveAnt)) {
					// Copies every header in list_RegDes with this key, trimmed on both sides,
					// ahead of the key's first month row.
					for(int p=0;p<list_RegDes.size();p++) {
						if(list_RegDes.get(p).getiID()==0 && list_RegDes.get(p).getcKEy().trim().equals(clave.trim())) {
							list1.add(list_RegDes.get(p));
								claveAnt=clave;
						}
					}
				}
				list1.add(list.get(i));
			}
		}
				
		// list_Claves is reused between calls, so it is emptied before being rebuilt.
		list_Claves.clear();
		int liConR=0;
		for(int p=0;p<list1.size();p++) {
			int liID=list1.get(p).getiID();
			String clave=list1.get(p).getcKEy();
			String nombre=list1.get(p).getcNom();
			// Keeps the headers and the rows for the requested id, rebuilding each one as a new
			// InfoCli. liConR counts only the month rows.
			if(liID==0 || liID==id) {
				oInfoCliReg=new InfoCli(liID, clave, nombre, list1.get(p).getcMES(), list1.get(p).getPromEx(), list1.get(p).getPromExtAnt() );
				list_Claves.add(oInfoCliReg);
				if(liID!=0) {
					liConR++;
				}
			}
		}
		
		// With no month rows, the view returns to sales mode (plVentas true, captions visible) and
		// the list keeps its current adapter.
		if(liConR==0) {
			plVentas=true;
			tvVenAnte.setVisibility(View.VISIBLE);
			tvVenActu.setVisibility(View.VISIBLE);
			tvVentas.setVisibility(View.VISIBLE);
			tvVenPorce.setVisibility(View.VISIBLE);
			DialogoAviso("AVISO", "No existe desglose de promociones", "", false);
			 
		} else {
			LinGastosAdapter adapter=new LinGastosAdapter(this, list_Claves, true, true); 
			lvInfo.setAdapter(adapter);			
		}
	}


	/**
	 * Success callback: stores both lists, builds the rows and shows the main list. FormarLista
	 * must run before VentRegalos, which binds list_Completa.
	 */
	@Override
	public void FinalCorrectoVR(ArrayList<InfoCli> response1, ArrayList<InfoCli> response2) {
		list_Ventas= response1;
		list_Regalos= response2;

		FormarLista();
		VentRegalos();
		progress.dismiss();

	}
	
	/**
	 * Error callback: shows the message in a dialog that closes the activity with RESULT_CANCELED
	 * when accepted.
	 */
	@Override
	public void FinalErrorVR(String message) {
		progress.dismiss();
		DialogoAviso("ERROR", message, "", true); 
	}
	
	/**
	 * Shows a non-cancelable notice with a title, two message lines and a single accept button,
	 * with the yes/no buttons hidden. Accepting dismisses it. When plCierra is true, accepting
	 * also ends the activity with RESULT_CANCELED; otherwise the screen stays as it is.
	 */
	public void DialogoAviso(String pcTitulo, String pcMensaje1, String pcMensaje2, final boolean plCierra) {
		// Only one notice is kept, so an earlier one is dismissed before being replaced.
		if(dialogAviso!=null) {
			dialogAviso.dismiss();
		}
		try {
			dialogAviso = new Dialog(this, R.style.Theme_Dialog_Translucent);
			dialogAviso.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogAviso.setCancelable(false);
			dialogAviso.setContentView(R.layout.dialogo_comun); 
			
		    TextView tvTitulo = (TextView) dialogAviso.findViewById(R.id.tvTitulo);
		    tvTitulo.setText(pcTitulo);
		    TextView tvMensaje = (TextView) dialogAviso.findViewById(R.id.tvMsj1);
		    tvMensaje.setText(pcMensaje1);  
		    tvMensaje = (TextView) dialogAviso.findViewById(R.id.tvMsj2);
		    tvMensaje.setText(pcMensaje2);   
		    LinearLayout lyBtYN = (LinearLayout) dialogAviso.findViewById(R.id.lyBtYN);
		    LinearLayout lyAcep = (LinearLayout) dialogAviso.findViewById(R.id.lyBtAcep);
		    
		    tvMensaje = (TextView) dialogAviso.findViewById(R.id.tvMsj1);
	    	tvMensaje.setText(pcMensaje1);  
		    
		    lyBtYN.setVisibility(View.GONE);
		    lyAcep.setVisibility(View.VISIBLE);
		    Button btAceptar = (Button) dialogAviso.findViewById(R.id.btAceptar);
		    btAceptar.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            dialogAviso.dismiss();
		            if(plCierra) {
						setResult(RESULT_CANCELED);
			    		finish();  
		            }
		        }
		    });
		    dialogAviso.show();
		} catch(Exception e) {
		    dialogAviso.dismiss();
		}		
	}

	/**
	 * Configures the chart and loads its data. For sales (true), it overlays the promo lines from
	 * generateLineData on the sales bars. For promos (false), it shows promo bars only. The
	 * parameter shadows the plVentas field, so it reflects the tapped panel rather than the list
	 * mode.
	 */
	private void Grafico(boolean plVentas) {

		chart.getDescription().setEnabled(false);
		chart.setBackgroundColor(Color.WHITE);
		chart.setDrawGridBackground(false);
		chart.setDrawBarShadow(false);
		chart.setHighlightFullBarEnabled(false);
		// Twelve labels, one per month group. IndexAxisValueFormatter maps x position 0 to the
		// first label, 1 to the second, and so on.
		String[] meses = new String[]{
				"ENERO", "FEBREO", "MARZO", "ABRIL", "MAYO", "JUNIO", "JULIO",
						"AGOSTO", "SEPTIEMBRE", "OCTUBRE", "NOVIEMBRE", "DICIEMBRE"
		};

		Legend l = chart.getLegend();
		l.setWordWrapEnabled(true);
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
		l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		l.setDrawInside(false);

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		// Both y axes start at 0, so negative values fall below the visible range.
		rightAxis.setAxisMinimum(0f); 

		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setDrawGridLines(false);
		leftAxis.setAxisMinimum(0f); 

		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
		xAxis.setAxisMinimum(0f);
		// Granularity 1 with centered labels places each month's label in the middle of its
		// one-unit bar group, between x and x+1.
		xAxis.setGranularity(1f);
		xAxis.setCenterAxisLabels(true);

		xAxis.setValueFormatter(new IndexAxisValueFormatter(meses));

		CombinedData data = new CombinedData();
		if (!plVentas) {
			data.setData(generateBarData(plVentas));
		} else {
			data.setData(generateLineData());
			data.setData(generateBarData(plVentas));
		}

		// Adds 0.25 past the data's largest x, so the axis extends a little beyond the last point.
		xAxis.setAxisMaximum(data.getXMax() + 0.25f); 

		// Animates the y values over 1000 ms. invalidate then redraws the chart with the new data.
		chart.animateY(1000);
		chart.setData(data);
		chart.invalidate();
	}

	/**
	 * Builds two promo lines, one for the current year and one for the previous year. Each point
	 * is the sum of the row's getPromInt and getPromEx, or of their Ant variants. Points sit at x
	 * = i - 0.5, the centre of the one-unit group where row i's grouped bars end up, so January (i
	 * = 1) lands at 0.5. Both sets use the left axis.
	 */
	private LineData generateLineData() {
		LineData d = new LineData();
		float xPosition;
		ArrayList<Entry> entries = new ArrayList<Entry>();
		ArrayList<Entry> entries1 = new ArrayList<Entry>();

		for(int i=1; i < list_Completa.size(); i++) {
			xPosition=i-0.5f;
			// BarEntry extends Entry, so it can go into the line's entry list.
			entries.add(new BarEntry( xPosition, list_Completa.get(i).getPromInt() + list_Completa.get(i).getPromEx()) );
			entries1.add(new BarEntry( xPosition, list_Completa.get(i).getPromIntAnt() + list_Completa.get(i).getPromExtAnt()) );
		}

		GROUP_1_LABEL = "Promos "+piYear;
		GROUP_2_LABEL = "Promos "+(piYear-1);

		LineDataSet set = new LineDataSet(entries, GROUP_1_LABEL);

		set.setLineWidth(2.5f);

		set.setCircleColor(Color.parseColor("#0E0A0A"));
		set.setCircleRadius(5f);

		set.setFillColor(Color.parseColor("#0E0A0A"));
		set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		set.setDrawValues(true);
		set.setValueTextSize(10f);
		set.setValueTextColor(Color.parseColor("#0E0A0A"));
		set.setAxisDependency(YAxis.AxisDependency.LEFT);


		LineDataSet set1 = new LineDataSet(entries1, GROUP_2_LABEL);
		set1.setLineWidth(2.5f);
		set1.setCircleColor(Color.parseColor("#1221A3"));
		set1.setCircleRadius(5f);
		set1.setFillColor(Color.rgb(240, 238, 70));
		set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		set1.setDrawValues(true);
		set1.setValueTextSize(10f);
		set1.setValueTextColor(Color.parseColor("#1221A3"));

		set1.setAxisDependency(YAxis.AxisDependency.LEFT);

		// MATERIAL_COLORS 2 and 3 are also the promo bar colors in generateBarData, so the lines
		// and bars for the same series match.
		set.setColor(ColorTemplate.MATERIAL_COLORS[2]);
		set1.setColor(ColorTemplate.MATERIAL_COLORS[3]);

		// Only dat, which holds both sets, is returned to Grafico.
		LineData dat = new LineData(set, set1);
		d.addDataSet(set);
		return dat;
	}

	/**
	 * Builds two bar sets over list_Completa from index 1: current year and previous year. They
	 * hold either sales (getVentas, getVentasAnt) or promo sums. The bars are then grouped so each
	 * row takes one x unit. Any exception while reading rows is shown as a Toast, and the entries
	 * added before it are still charted.
	 */
	private BarData generateBarData(boolean plVentas) {

		ArrayList<BarEntry> entries1 = new ArrayList<BarEntry>();
		ArrayList<BarEntry> entries2 = new ArrayList<BarEntry>();
		float xPosition;
		try {
			if (plVentas) {

				for (int i = 1; i < list_Completa.size(); i++) {
					xPosition=i;
					entries1.add(new BarEntry(xPosition, list_Completa.get(i).getVentas()));
					entries2.add(new BarEntry(xPosition, list_Completa.get(i).getVentasAnt()));
				}
			} else {
				for (int i = 1; i < list_Completa.size(); i++) {
					xPosition=i;
					entries1.add(new BarEntry(xPosition, list_Completa.get(i).getPromInt() + list_Completa.get(i).getPromEx()));
					entries2.add(new BarEntry(xPosition, list_Completa.get(i).getPromIntAnt() + list_Completa.get(i).getPromExtAnt()));
				}
			}
		} catch(Exception e) {
			Toast.makeText(this,"ff"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		// The static labels are overwritten here, so the legend shows the mode and years of the
		// last chart built.
		if(plVentas) {
			GROUP_1_LABEL="Ventas "+piYear;
			GROUP_2_LABEL="Ventas "+(piYear-1);
		} else {
			GROUP_1_LABEL="Promos "+piYear;
			GROUP_2_LABEL="Promos "+(piYear-1);
		}

		BarDataSet barDataSet1 = new BarDataSet(entries1, GROUP_1_LABEL);
		barDataSet1.setValueTextColor(Color.rgb(60, 220, 78));
		barDataSet1.setValueTextSize(10f);
		barDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);

		BarDataSet barDataSet2 = new BarDataSet(entries2, GROUP_2_LABEL);
		barDataSet2.setStackLabels(new String[]{ "Stack 1", "Stack 2" });
		barDataSet2.setValueTextColor(Color.rgb(61, 165, 255));
		barDataSet2.setValueTextSize(10f);
		barDataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
		// Sales bars use MATERIAL_COLORS 0 and 1, and promo bars use 2 and 3.
		if(plVentas) {
			barDataSet1.setColor(ColorTemplate.MATERIAL_COLORS[0]);
			barDataSet2.setColor(ColorTemplate.MATERIAL_COLORS[1]);
		} else {
			barDataSet1.setColor(ColorTemplate.MATERIAL_COLORS[2]);
			barDataSet2.setColor(ColorTemplate.MATERIAL_COLORS[3]);
		}



		// Group width is 2 × (0.45 + 0.02) + 0.06 = 1.0, so each group fills exactly one x unit.
		// This matches the axis granularity and the line points at i - 0.5.
		float barWidth = 0.45f; // x2 dataset
		float barSpace = 0.02f;
		float groupSpace = 0.06f;

		// groupBars(0, ...) repositions entries by index: row i, entered at x = i, ends up in the
		// group spanning i - 1 to i. Row 1 therefore occupies 0 to 1, under the first month label.
		BarData d = new BarData(barDataSet1, barDataSet2);
		d.setBarWidth(barWidth);

		// make this BarData object grouped
		d.groupBars(0, groupSpace, barSpace); // start at x = 0

		return d;
	}

}
