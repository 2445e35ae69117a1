/*
 * Shows the objectives of one type, read from the local SQLite table OBJETIVOS, as a list with
 * progress bars and, on demand, as a pie chart (type 1) or a bar chart of percentages (the other
 * types). The launching intent chooses the type, a list mode flag and the client filters; onCreate
 * opens the database through LoadFrm, then one loader per type fills lista_objetivos and a new
 * ObjetivosAdapter, or llenalist fills it with the type 3 objectives under 100% for which no
 * purchase by the client is found. The buttons switch between the list and a chart, tracked by
 * piSiVentas and piSiBarArt. Each bar builder appends entries to yBARENTRY and xBarEntryLabels,
 * draws them through grafico2 and shows row 0's detail, and tapping a bar calls the matching
 * Mostrar method with the bar index as the adapter position. Those methods read both the adapter
 * and set1 by that index, so the list must be loaded before a bar chart is built. The database is
 * closed by Salida or onDestroy.
 */
package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import quaritix.adapters.ObjetivosAdapter;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.Objetivos;
import quaritix.uti.PendCobroDialog;

/**
 * Resumen de Objetivos de los distintos tipos. Se pintan las barras con el
 * porcentaje.
 */

public class FrmObjetivos extends Activity {
	/**
	 * Panels that are switched between the list view and the chart views; lycolor is a strip
	 * tinted by the Mostrar methods with the colour of the selected bar.
	 */
	private LinearLayout lyVentas, lyArticulos, lyCliente, lycolor;
	private Button btventas, btarticulos, btnCancelar, btGrafico;
	private TextView tvConseguido, tvObjetivo, tvPorcentaje;
	/**
	 * Labels inside the two halves of the type 1 progress bar: the achieved amount and what is
	 * left to reach the objective.
	 */
	private TextView barraOK, barraRES;
	/**
	 * Widgets of the detail panel under the bar chart, filled by the Mostrar methods for the
	 * selected position.
	 */
	TextView descripcion2, objetivo2, conseguido2, barraOK2,
			barraRES2, tvdiasresto, tvobjdiario, tvCod2;
	TextView tvFinalizado2, tvcodigo;
	/**
	 * Halves of the type 1 progress bar, sized by layout weight in ObjetivosVentas; lyBarraBack2
	 * is the background behind the detail bar.
	 */
	private LinearLayout lyBarraCon, lyBarraRes, lyBarraBack2;
	LinearLayout lyBarraCon2, lyBarraRes2;
	/**
	 * Layout params of the detail bar halves, taken once in onCreate and changed in place by every
	 * Mostrar call before being set back on their views.
	 */
	LinearLayout.LayoutParams paramsBarraCon2, paramsBarraRes2;
	boolean plPteCobro = false;
	boolean plAvisosWeb = false;
	boolean plCaducados = false;
	boolean plObjetivos = false;

	private int piObjetivo = 0; // 1 = Ventas; 2 = Ventas/Articulos; 3 = Articulos; 4 = Manuales;
								// 5 = Caducados; 6 = Personalizados; 7 = Altas
	private final ArrayList<Objetivos> lista_objetivos = new ArrayList<Objetivos>();
	private ListView lvLineas;
	public PendCobroDialog.myOnClickListener myListener;
	/**
	 * Cursor field shared by the loaders; each one closes it before returning normally.
	 */
	private Cursor crTmp;
	/**
	 * Rebuilt by each loader over lista_objetivos; the Mostrar methods read it by the tapped bar
	 * index, so it must exist before any bar chart is drawn.
	 */
	private ObjetivosAdapter adapter;
	private Objetivos oObjetivos;
	private General oGeneral;
	/**
	 * Running id given to each Objetivos row; most loaders reset it to 0, while llenalist
	 * continues from its current value.
	 */
	private int piSize;
	private Dialog customDialog = null;
	/**
	 * piSiVentas and piSiBarArt are 1 while the pie or bar chart is showing and 0 while the list
	 * is; piDE comes from the "de" extra and is a filter value in the llenalist, EstaEnUnKit and
	 * MismoEAN queries.
	 */
	private int piSiVentas = 0, piDE, piSiBarArt = 0;
	private SQLiteDatabase db;
	private ScrollView SvChar;
	private GestorGeneral gestorGEN;
	private GestorBD myBDAdapter;
	/**
	 * pcShLicencia goes into Aviso's title, pcMensaERR is set by LoadFrm on failure, and pcCodCli
	 * is the client code used as a filter in the purchase checks.
	 */
	private String pcShLicencia, pcMensaERR, pcCodCli;
	/**
	 * Answer of the last DialogoAviso: true after Sí, false after No.
	 */
	private boolean plResul;
	/**
	 * Handler whose message ends the nested message loop that DialogoAviso runs while waiting for
	 * a button.
	 */
	private Handler handler = null;
	/**
	 * piObjDN comes from the "aviso" extra; when it is 1 the list and bar chart use the llenalist
	 * rows whatever the type.
	 */
	private int piAviso = 0, piObjDN = 0;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras choose the type (objetivo), the list mode (aviso) and the client filters
		// (codigo, de); widgets are bound and every panel hidden before any data is loaded, so
		// each loader decides which panels it shows.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_objetivos);
		setTitle("Objetivos");
		Bundle extras = getIntent().getExtras();
		piObjetivo = extras.getInt("objetivo");
		piObjDN = extras.getInt("aviso");
		pcCodCli = extras.getString("codigo");
		piDE = extras.getInt("de");

		btventas = (Button) findViewById(R.id.btventas);
		btarticulos = (Button) findViewById(R.id.btart);
		btGrafico = (Button) findViewById(R.id.btGrafico);
		chart = (BarChart) findViewById(R.id.chart1);
		pieChart = findViewById(R.id.pieChart);
		tvConseguido = (TextView) findViewById(R.id.tvObjConseguido);
		tvObjetivo = (TextView) findViewById(R.id.tvObjObjetivo);
		tvPorcentaje = (TextView) findViewById(R.id.tvPorcentaje);
		barraOK = (TextView) findViewById(R.id.textView31);
		barraRES = (TextView) findViewById(R.id.textView41);
		lyBarraCon = (LinearLayout) findViewById(R.id.lyBarraCon);
		lyBarraRes = (LinearLayout) findViewById(R.id.lyBarraRes);
		lvLineas = (ListView) findViewById(R.id.lvlineas);
		btnCancelar = (Button) findViewById(R.id.btnCancelar);
		lyVentas = (LinearLayout) findViewById(R.id.lyventas);
		lyArticulos = (LinearLayout) findViewById(R.id.lyArticulos);
		lyCliente = (LinearLayout) findViewById(R.id.lyCliente);
		SvChar = findViewById(R.id.scrollView1);
		lycolor = findViewById(R.id.lycolo);
		lyCliente2 = findViewById(R.id.lyCliente2);
		descripcion2 = findViewById(R.id.tvDescripcion2);
		objetivo2 = findViewById(R.id.tvObjetivo2);
		conseguido2 = findViewById(R.id.tvConseguido2);
		barraOK2 = findViewById(R.id.textView312);
		barraRES2 = findViewById(R.id.textView412);
		ratingBar12 = findViewById(R.id.ratingBar12);
		lyBarraCon2 = findViewById(R.id.lyBarraCon2);
		lyBarraRes2 = findViewById(R.id.lyBarraRes2);
		lyBarraBack2 = findViewById(R.id.lyBarraBack2);
		// The detail bar params are cached here so each Mostrar call edits the same objects.
		paramsBarraCon2 = (LinearLayout.LayoutParams) lyBarraCon2.getLayoutParams();
		paramsBarraRes2 = (LinearLayout.LayoutParams) lyBarraRes2.getLayoutParams();
		tvdiasresto = findViewById(R.id.tvdiasrestantes);
		tvobjdiario = findViewById(R.id.tvobjdiario);
		tvCod2 = findViewById(R.id.tvcod2);
		tvFinalizado2 = findViewById(R.id.tvfinalizado2);
		LayoutGone();
		OcultaTeclado();

		// Allocated once; the bar builders only append to these lists and every path that hides
		// the bar chart clears them.
		yBARENTRY = new ArrayList<>();
		xBarEntryLabels = new ArrayList<>();

		// For type 1 this toggles the pie chart, for the others the bar chart. Hiding the bar
		// chart clears the chart and both entry lists, because the bar builders only append, so
		// reopening without clearing would draw each bar twice.
		btGrafico.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (piObjetivo==1){
					if (piSiVentas == 0) {
						pieChart.setVisibility(View.VISIBLE);
						lyArticulos.setVisibility(View.GONE);
						SvChar.setVisibility(View.GONE);
						piSiVentas = 1;
						OVChart();
					} else {
						pieChart.setVisibility(View.GONE);
						lyCliente.setVisibility(View.VISIBLE);
						piSiVentas = 0;
					}
				} else {
					if (piSiBarArt == 0) {
						lvLineas.setVisibility(View.GONE);
						lyVentas.setVisibility(View.GONE);
						lyCliente.setVisibility(View.GONE);
						chart.setVisibility(View.VISIBLE);
						BarChar();
						piSiBarArt = 1;
					} else {
						lvLineas.setVisibility(View.VISIBLE);
						chart.setVisibility(View.GONE);
						lyCliente2.setVisibility(View.GONE);
						chart.clear();
						xBarEntryLabels.clear();
						yBARENTRY.clear();
						piSiBarArt = 0;
					}
				}
			}
		});

		// Back button: it leaves the screen only when no chart is showing; otherwise it closes the
		// showing chart and returns to the list, so a second press is needed to exit.
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (piSiVentas == 0 && piSiBarArt == 0) {
					Salida();
				}
				if (piSiVentas == 1) {
					pieChart.setVisibility(View.GONE);
					lyCliente.setVisibility(View.VISIBLE);
					piSiVentas = 0;
				}
				if (piSiBarArt == 1) {
					lvLineas.setVisibility(View.VISIBLE);
					chart.setVisibility(View.GONE);
					lyCliente2.setVisibility(View.GONE);
					chart.clear();
					xBarEntryLabels.clear();
					yBARENTRY.clear();
					piSiBarArt = 0;
				}
			}
		});
		
		// Toggles the pie chart whatever the type; OVChart always reads the type 1 row.
		btventas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				{
					if (piSiVentas == 0) {
						pieChart.setVisibility(View.VISIBLE);
						lyCliente.setVisibility(View.GONE);
						lyArticulos.setVisibility(View.GONE);
						lvLineas.setVisibility(View.GONE);
						SvChar.setVisibility(View.GONE);
						piSiVentas = 1;
						OVChart();
					} else {
						pieChart.setVisibility(View.GONE);
						lyCliente.setVisibility(View.VISIBLE);
						piSiVentas = 0;
					}
				}
			}
		});

		// Same bar chart toggle as btGrafico's second branch.
		btarticulos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (piSiBarArt == 0) {
					lvLineas.setVisibility(View.GONE);
					lyVentas.setVisibility(View.GONE);
					lyCliente.setVisibility(View.GONE);
					chart.setVisibility(View.VISIBLE);

					BarChar();
					piSiBarArt = 1;
				} else {
					lvLineas.setVisibility(View.VISIBLE);
					chart.setVisibility(View.GONE);
					lyCliente2.setVisibility(View.GONE);
					chart.clear();
					xBarEntryLabels.clear();
					yBARENTRY.clear();
					piSiBarArt = 0;
				}
			}
		});

		// The bar's x value is its index, set as 0, 1, 2 and so on by the bar builders, and is
		// used as the adapter position. Example: tapping the third bar gives x = 2 and shows the
		// third list row.
		chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, Highlight h) {
				int x = (int) e.getX();
				if (piObjDN == 1) {
					MostrarArtList(x);
				} else {
					if (piObjetivo == 2) {
						MostrarArtVA(x);
					}
					if (piObjetivo == 3) {
						MostrarArt(x);
					}
					if (piObjetivo == 4) {
						MostrarM(x);
					}
					if (piObjetivo == 5) {
						MostrarC(x);
					}
					if (piObjetivo == 6) {
						MostrarPerso(x);
					}
					if (piObjetivo == 7) {
						MostrarAltas(x);
					}
				}
			}

			@Override
			public void onNothingSelected() {

			}
		});
		
		// On failure a blocking Sí/No dialog is shown; plResul here is the field set by the dialog
		// buttons, not LoadFrm's local variable of the same name, and Sí closes the screen.
		if (LoadFrm() == false) {
			DialogoAviso(pcMensaERR, "", "Abandonamos ventana de avisos", true);
			if (plResul) {
				Salida();
			}
		} else {
			try {
				// With piObjDN == 1 only llenalist runs, whatever the type. Type 1 loads the
				// summary and shows its pie chart at once, hiding btGrafico.
				if (piObjDN == 1) {
					llenalist();
				} else {
					if (piObjetivo == 1) {
						ObjetivosVentas();
						pieChart.setVisibility(View.VISIBLE);
						lyArticulos.setVisibility(View.GONE);
						SvChar.setVisibility(View.GONE);
						btGrafico.setVisibility(View.GONE);
						OVChart();
					}
					if (piObjetivo == 2) {
						ObjetivosVenArt();
					}
					if (piObjetivo == 3) {
						ObjetivosArticulos();
					}
					if (piObjetivo == 4) {
						ObjetivosManuales();
					}
					if (piObjetivo == 5) {
						Caducados();
					}
					if (piObjetivo == 6) {
						ObjetivosPersonalizados();
					}
					if (piObjetivo == 7) {
						ObjetivosAltas();
					}
				}
			} catch (Exception e) {
				Aviso("Error cargando objetivos");
			}
		}
	}

	// Inicializa y lee la informacion de la BD necesaria en pantalla
	private boolean LoadFrm() {
		// The order matters: the database must be open before CargaGestores builds GestorGeneral
		// over it, and CargaGenerales needs that gestor. A failure reading generales only warns
		// and still returns true; only a database that can't be opened returns false, with
		// pcMensaERR set.
		boolean plResul = true;
		pcMensaERR = "";

		if (AbrirBD()) {
			leeParametros();
			CargaGestores();
			// Carga generales
			if (!CargaGenerales()) {
				Aviso("Error cargando generales");
			}
		} else {
			pcMensaERR = "No existe BD";
			plResul = false;
		}
		return plResul;
	}

	private void LayoutGone() {
		// Hides every panel so the chosen loader alone decides what is visible.
		lyVentas.setVisibility(View.GONE);
		lyCliente.setVisibility(View.GONE);
		pieChart.setVisibility(View.GONE);
		lyArticulos.setVisibility(View.GONE);
		lvLineas.setVisibility(View.GONE);
		SvChar.setVisibility(View.GONE);
		lyCliente2.setVisibility(View.GONE);
	}

	protected void ObjetivosVentas() {
		// Loads the type 1 summary row, fills the labels and sizes the progress bar. If several
		// rows match, the loop leaves the values of the last one; with none, every value stays 0.
		try {
			lyVentas.setVisibility(View.VISIBLE);
			lyCliente.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams paramsBarraCon = (LinearLayout.LayoutParams) lyBarraCon
					.getLayoutParams();
			LinearLayout.LayoutParams paramsBarraRes = (LinearLayout.LayoutParams) lyBarraRes
					.getLayoutParams();

			String Query = "SELECT DISTINCT O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR, O.FIOBJDIASLAB, O.FIOBJDIASJOB, O.FIOBJDIASAGE FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '1' ORDER BY O.FCOBJTIP ASC";
			crTmp = db.rawQuery(Query, null);
			float ftObjetivo = 0, ftConseguido = 0, ftPorcentaje = 0;
			int fiDiasLab = 0, fiDiasJob = 0, fiDiasAge = 0;
			if (crTmp.moveToFirst()) {
				// Rellenamos los datos en variables
				do {
					ftObjetivo = crTmp.getFloat(0);
					ftConseguido = crTmp.getFloat(1);
					ftPorcentaje = crTmp.getFloat(2);
					fiDiasLab = crTmp.getInt(3);
					fiDiasJob = crTmp.getInt(4);
					fiDiasAge = crTmp.getInt(5);
				} while (crTmp.moveToNext());
			}
			crTmp.close();

			// dias restantes
			int fiDiaRestante = fiDiasLab - fiDiasJob;
			// Days left are working days minus days worked, never below 1 so the division is never
			// by zero. Example: objective 1000, achieved 400, 20 working days and 14 worked give 6
			// days and a daily target of 100.
			if (fiDiaRestante < 1) {
				fiDiaRestante = 1;
			}
			float fObjDia = (ftObjetivo - ftConseguido) / fiDiaRestante;

			tvdiasresto.setText("Dias Restantes: " + fiDiaRestante);

			// When fiDiasAge is set, the daily target becomes the whole remainder if there are no
			// working days, else it is multiplied by the integer quotient fiDiasLab / fiDiasAge
			// (20 / 10 gives 2), and the days shown become fiDiasAge minus days worked.
			if (fiDiasAge != 0) {
				if (fiDiasLab == 0) {
					fObjDia = (ftObjetivo - ftConseguido);
				} else {
					fObjDia = fObjDia * (fiDiasLab / fiDiasAge);
				}
				tvdiasresto.setText("Dias Restantes: " + (fiDiasAge - fiDiasJob));
			}

			tvobjdiario.setText("Obj.Diario: " + MdShared.fFormataVer(fObjDia, 2));

			tvObjetivo.setText("Objetivo: " + MdShared.fFormataVer(ftObjetivo, 2));
			tvConseguido.setText("Conseguido: " + MdShared.fFormataVer(ftConseguido, 2));
			tvPorcentaje.setText("Porcentaje: " + MdShared.fFormataVer(ftPorcentaje, 2) + "%");

			barraOK.setText(MdShared.fFormataVer(ftConseguido, 2));
			// A negative remainder, meaning the objective was passed, leaves the right label
			// empty.
			float resto = (ftObjetivo - ftConseguido);
			if (resto >= 0) {
				barraRES.setText(MdShared.fFormataVer(resto, 2));
			} else {
				barraRES.setText("");
			}

			// Ponemos los pesos del Layout
			float a = ftPorcentaje;
			// Weights make the halves proportional to the percentage: 35% gives weights 35 and 65.
			// From 100% up the bar is fixed at 80/20 and the right half gets the blue background.
			if (a >= 100.0) {
				paramsBarraCon.weight = 80;
				paramsBarraRes.weight = 20;
				lyBarraRes.setBackgroundResource(R.drawable.degradado_azul);
			} else {
				paramsBarraCon.weight = a;
				a = 100 - a;
				paramsBarraRes.weight = a;
			}
			// Asignamos las barras
			lyBarraCon.setLayoutParams(paramsBarraCon);
			lyBarraRes.setLayoutParams(paramsBarraRes);
		} catch (Exception e) {
			Aviso("Error Cargando Objetivos Ventas");
		}
	}

	private void OVChart() {
		// Builds a two-slice pie from the type 1 percentage: achieved and what is left to 100,
		// with the second slice 0 once above 100. Example: 70 gives slices 70 and 30; 120 gives
		// 120 and 0, which percent mode shows as 100% and 0%.
		try {
			String Query = "SELECT DISTINCT O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '1' ORDER BY O.FCOBJTIP ASC";
			crTmp = db.rawQuery(Query, null);
			float fPorcentaje = 0;
			if (crTmp.moveToFirst()) {
				// Rellenamos los datos en variables
				do {
					fPorcentaje = crTmp.getFloat(2);
				} while (crTmp.moveToNext());
			}
			crTmp.close();
			// Porcentaje 'porHacer' controlando maximo 100%
			float porHacer;
			if (fPorcentaje > 100) {
				porHacer = 0;
			} else {
				porHacer = 100 - fPorcentaje;
			}

			ArrayList<Float> Values = new ArrayList<>();

			Values.add(fPorcentaje);
			Values.add(porHacer);

			pieChart.setRotationEnabled(true);
			pieChart.animateXY(1000, 1000);
			pieChart.setHoleRadius(36f);
			yVals = new ArrayList<PieEntry>();
			xVals = new ArrayList<String>();
			ArrayList<Integer> colors = new ArrayList<Integer>();

			colors.add(Color.parseColor("#1E9DF7"));
			colors.add(Color.RED);
			// Each PieEntry takes the value and, as its data, its index.
			for (int i = 0; i < Values.size(); i++) {
				float Val = Values.get(i);
				yVals.add(new PieEntry(Val, i));
			}
			// GraficosPIE runs after the settings above and sets the hole radius to 58, so the 36
			// set earlier does not last.
			GraficosPIE();
			setData6(yVals);

		} catch (Exception e) {
			Aviso("Error cargando grafico");
		}
	}

	private void ObjetivosArticulos() {
		// Fills the list with type 3 objectives. Rows of level 3 show "Marca" and level 2
		// "Familia" in place of an article code, with presentation -1 so the detail panel shows no
		// presentation. The work date in yyyymmdd form is stored in each row so MostrarArt can
		// mark objectives whose end date has passed.
		String fechaworks = FechaWork();
		try {
			lyArticulos.setVisibility(View.VISIBLE);
			lvLineas.setVisibility(View.VISIBLE);
			lista_objetivos.clear();

			String Query = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO,  O.FDOBJACTUAL, O.FDOBJPOR, O.FCOBJFEINI, O.FCOBJFEFIN , O.fiObjNivel FROM OBJETIVOS O  WHERE TRIM(O.FCOBJTIP) = '3'  ORDER BY O.FCOBJTIP DESC";
			crTmp = db.rawQuery(Query, null);
			piSize = 0;
			String artic; // Partimos del Objetivo de articulos
			int pres;

			if (crTmp.moveToFirst()) {
				// Rellenamos los datos en listas
				do {
					piSize++;
					artic = crTmp.getString(1);
					pres = crTmp.getInt(2);

					if (crTmp.getInt(9) == 3) {
						artic = "Marca";
						pres = -1;
					}

					if (crTmp.getInt(9) == 2) {
						artic = "Familia";
						pres = -1;
					}
					//iID, fcArticulo, fiPrese, fcNombre, fObjetivo, fActual, fiPorcentaje, fcFeIni, fcFeFin, fcWork;

					oObjetivos = new Objetivos(piSize, crTmp.getString(0), artic,
							pres, crTmp.getString(3), crTmp.getFloat(4),
							crTmp.getFloat(5), crTmp.getFloat(6),
							crTmp.getString(7), crTmp.getString(8), fechaworks);
					lista_objetivos.add(oObjetivos);
				} while (crTmp.moveToNext());

			}
			crTmp.close();

			adapter = new ObjetivosAdapter(this, lista_objetivos);
			lvLineas.setAdapter(adapter);

		} catch (Exception e) {
			Aviso("Error al mostrar Objetivos Articulos");
		}
	}

	public void OABarChar() {
		// Draws one bar per type 3 row, with the percentage as height and the trimmed presentation
		// column as label, then shows row 0's detail. Bar i is read back as list row i, so this
		// query must return rows in the same order as ObjetivosArticulos.
		SvChar.setVisibility(View.VISIBLE);
		lyCliente2.setVisibility(View.VISIBLE);
		try {
			chart.animateY(1000);

			Cursor cursor = db.rawQuery(
					"SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '3' ORDER BY O.FCOBJTIP DESC",
					null);
			if (cursor.moveToFirst()) {
				int yval = -1;
				do {
					String val = cursor.getString(2);
					float valor = cursor.getFloat(6);
					yval++;
					yBARENTRY.add(new BarEntry(yval, valor));
					xBarEntryLabels.add(val.trim());

				} while (cursor.moveToNext());
			}
			cursor.close();

			grafico2(yBARENTRY, xBarEntryLabels);
			MostrarArt(0);
			lyCliente2.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			System.out.println(e);
			Aviso("Error cargando grafico");
		}
	}

	private void MostrarArt(int position) {
		// Fills the detail panel from adapter row position; the texts apply only to type 3 rows,
		// while the bar weights and colour strip apply to any row. Any error, such as a position
		// past the end of the adapter, is only printed.
		String cod = "";
		float fObj = 0, fCon = 0, fPor = 0;
		try {
			String fechaini, fechafin, fechawork;
			cod = adapter.getcTipo(position);
			fObj = adapter.getdObjetivo(position);
			fCon = adapter.getdConseguido(position);
			fPor = adapter.getdPorcentaje(position);
			fechaini = adapter.getcFeIni(position);
			fechafin = adapter.getcFeFin(position);
			fechawork = adapter.getcFeWork(position);
			String pcTexto = "";

			//Valoramos el tipo de Objetivo para ajustarlo a nuestra pantalla grafica
			if (cod.trim().equals("3")) {
				if (adapter.getcCodigo(position).trim().equals("")) {
					tvCod2.setVisibility(View.GONE);
				} else {
					tvCod2.setVisibility(View.VISIBLE);
					pcTexto = adapter.getcCodigo(position).trim();
					// The presentation is padded to three digits, so code ABC with presentation 5
					// shows ABC/005; -1 marks brand or family rows and shows the code alone.
					if (adapter.getiPre(position) != -1) {
						pcTexto = pcTexto + "/" + String.format(Locale.getDefault(), "%03d", adapter.getiPre(position));
					}
					tvCod2.setText(pcTexto);
				}
				lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
				descripcion2.setText(adapter.getcDesArt(position).trim());
				objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fObj, 0));
				conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fCon, 0) + "  Porc: "
					+ MdShared.fFormataVer(fPor, 2) + "%");
				barraOK2.setText(MdShared.fFormataVer(fCon, 0));
				float resto = (fObj - fCon);

				barraRES2.setText(MdShared.fFormataVer(resto, 0));
				// Dates are yyyymmdd strings, so string order is date order; the Finalizado label
				// shows when the end date is before the work date, and is left as it was when
				// either date is empty.
				if (fechafin != null && !fechafin.trim().equals("")) {
					if (fechawork != null && !fechawork.trim().equals("")) {
						int resul = fechafin.compareTo(fechawork);
						if (resul < 0) {
							tvFinalizado2.setVisibility(View.VISIBLE);
						} else {
							tvFinalizado2.setVisibility(View.GONE);
						}
					}
				}
			}
			// Ponemos los pesos del Layout
			float a = fPor;
			// Same weighting as the type 1 bar, plus a rating bar shown from 100% and a red
			// remainder below it; the remainder label is cleared at 100% or more.
			if (a >= 100.0) {
				paramsBarraCon2.weight = 80;
				paramsBarraRes2.weight = 20;
				lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
				barraRES2.setText("");
				ratingBar12.setVisibility(View.VISIBLE);
			} else {
				paramsBarraCon2.weight = a;
				a = 100 - a;
				paramsBarraRes2.weight = a;
				ratingBar12.setVisibility(View.GONE);
				lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
			}

			// Asignamos las barras
			lyBarraCon2.setLayoutParams(paramsBarraCon2);
			lyBarraRes2.setLayoutParams(paramsBarraRes2);
			// set1 repeats its colours by index, so the strip takes the same colour as the tapped
			// bar; the mask drops the alpha byte before the value is formatted as #RRGGBB.
			String hexColor = String.format("#%06X", (0xFFFFFF & set1.getColor(position)));
			lycolor.setBackgroundColor(Color.parseColor(hexColor));
			lycolor.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// ========================================================================================================

	private void llenalist() {
		// Builds the list from type 3 objectives whose fcObjAviso is not '0' and whose end date is
		// not before the work date, keeping only those under 100% with no purchase found for
		// client pcCodCli. By level, each objective expands into candidates: its own article (1),
		// every article of a family (2) or brand (3), a promotion lot (4) or a promotion grouping
		// (5). An objective is added only after its last candidate is checked with nothing found.
		try {
			lyArticulos.setVisibility(View.VISIBLE);
			btarticulos.setText("Ventas/Articulo");
			lvLineas.setVisibility(View.VISIBLE);
			lista_objetivos.clear();
			String fecWork = oGeneral.getFecWork();
			String fwork = "";
			// The work date is turned from dd/mm/yyyy positions into yyyymmdd so it compares as a
			// string with fcObjFeFin; an empty date gives an empty bound, which every non-null end
			// date passes.
			if (fecWork.equals("") && fecWork != null) {
				fwork = "";
			} else {
				String dia = fecWork.substring(0, 2);
				String mes = fecWork.substring(3, 5);
				String ano = fecWork.substring(6, 10);
				fwork = ano + mes + dia;
			}

			String Query1 = "SELECT " +
				"FCOBJTIP, " +              // 0
				"FCOBJART, " +              // 1
				"FIOBJPRE, " +              // 2
				"FCOBJDES , " +             // 3
				"FDOBJOBJETIVO, " +         // 4
				"FDOBJACTUAL, " +           // 5
				"FDOBJPOR, " +              // 6
				"fcObjFeIni, " +            // 7
				"fcObjFeFin, " +            // 8
				"fiObjNivel, " +            // 9
				"fiObjMar, " +              // 10
				"fiObjFam, " +              // 11
				"fiObjLP, " +               // 12
				"fcObjAgr " +               // 13
				" FROM OBJETIVOS " +
				" WHERE " +
				" fcObjTip = '3' " +
				" AND (fcObjAviso <> '0' or fcObjAviso is null) " +
				" AND fcObjFeFin >= '" + fwork + "'";
			crTmp = db.rawQuery(Query1, null);
			String artic = ""; // Articulo que se consulta
			String artic1 = ""; // Texto que se muestra en el objetivo
			// Si el nivel no define su propia consulta se repite la ultima
			String Query3 = Query1;
			int pres = 0;
			int pres1 = 0;
			int lotprom = 0;

			// Pasamos Marcas/Familia/Articulos de Objetivos >= FecWork
			String agr = "";
			// Comprobamos que hayan salido objetivos y los presentamos
			if (crTmp.moveToFirst()) {
				// Rellenamos los datos en listas
				do {
					int nivel = crTmp.getInt(9);
					if (nivel == 3) {
						artic1 = "Marcas";
						Query3 = " Select fcArtCodigo , fiArtPrese From ARTICULOS WHERE fiArtMar = " + crTmp.getInt(10);
						pres1 = -1;
					}
					if (nivel == 2) {
						artic1 = "Familia";
						Query3 = " Select " +
								" fcArtCodigo , fiArtPrese " +
								" From ARTICULOS WHERE fiArtFam = " + crTmp.getInt(11);
						pres1 = -1;
					}
					// lotprom and agr are reset for any other level, so the lot and grouping
					// checks only see values from their own row.
					if (nivel == 4) {
						lotprom = crTmp.getInt(12);
						Query3 = " Select " +
								" fcLPNom " +
								" From LOTESPROM WHERE fiLPNum = " + lotprom;
					} else {
						lotprom = 0;
					}
					if (nivel == 5) {
						agr = crTmp.getString(13);
						Query3 = " Select " +
								" fcAgPAgrupacion " +
								" From AGPROMOS WHERE TRIM(fcAgPAgrupacion) = '" + agr.trim() + "'";
					} else {
						agr = "";
					}
					Cursor cursor1 = db.rawQuery(Query3, null);

					// moveToNext on a fresh cursor moves to its first row; with no candidates the
					// objective is skipped, except at level 1. rows holds the candidate count so
					// the add below can wait for the last one.
					if (cursor1.moveToNext() || nivel == 1) {
						int rows = cursor1.getCount();
						int numrec = 0;
						// encontrado is set up once per objective, not per candidate, so one
						// bought candidate keeps the whole objective out of the list.
						boolean encontrado = false;
						int soloUno;
						do {
							numrec++;
							// Level 1 uses the objective's own article and presentation and forces
							// a single pass through soloUno = 1.
							if (nivel == 1) {
								artic = crTmp.getString(1);
								pres = crTmp.getInt(2);

								artic1 = artic;
								pres1 = pres;
								rows = 1;
								soloUno = 1;
							} else {
								// Levels 4 and 5 leave artic and pres unchanged; their checks use
								// lotprom or agr instead.
								if (nivel != 4 && nivel != 5) {
									artic = cursor1.getString(0);
									pres = cursor1.getInt(1);
								}
								soloUno = 0;
							}
							String pcSQL = "";
							// First check: applied lots (level 4), applied groupings (level 5) or
							// the client's stats for the article within the objective's start and
							// end dates.
							if (nivel == 4) {
								pcSQL = "SELECT * FROM  LOTESCLIAP  WHERE fiLPPNum = " + lotprom +
										" AND fcLPPCli = '" + pcCodCli + "' AND fiLPPDE = " + piDE +
										" AND fdLPPAplicado > 0 ";
							} else if (nivel == 5) {
								pcSQL = "SELECT * FROM  AGPROMOSAPLI  WHERE TRIM(fcAgApAgrupacion) = '" + agr.trim() + "'"
										+ " AND fcAgAPCli = '" + pcCodCli + "' AND fiAgAPDE = " + piDE
										+ " AND fdAgAPAplicado > 0 ";
							} else {
								pcSQL = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + artic + "' AND  fiEstPre = " + pres
										+ " AND fcEstFecha BETWEEN '" + crTmp.getString(7) + "' AND '" + crTmp.getString(8) + "'"
										+ " AND fcEstCli = '" + pcCodCli + "' AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
							}
							Cursor cursor = db.rawQuery(pcSQL, null);
							if (cursor.moveToFirst()) {
								encontrado = true;
							}

							//Buscamos en los pedidos del cliente
							if (encontrado == false && !cursor.moveToFirst() && crTmp.getFloat(6) < 100) {
								// Second check: the client's sales orders (document type V). Lots
								// match on the six-digit lot number at position 3 of fcClaveLP, so
								// lot 42 is searched as 000042.
								if (nivel == 4) {
									pcSQL = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C "
											+ " WHERE substr(L.fcClaveLP,3,6) = '" +
											String.format(Locale.getDefault(), "%06d", lotprom) +
											"' AND L.fcPed = C.fcPedido "
											+ " AND C.fcCliente = '" + pcCodCli + "' AND C.fiDE = " + piDE
											+ " AND TRIM(L.fcTeleventa) = '0' "
											+ " AND fcArticulo = '***' AND  substr(L.fcClaveLP,12,3) >'000'"
											+ " AND C.fcTipoDoc = 'V' ";
								} else if (nivel == 5) {
									pcSQL = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C "
											+ " WHERE  L.fcPed = C.fcPedido "
											+ " AND C.fcCliente = '" + pcCodCli + "' AND C.fiDE = " + piDE
											+ " AND TRIM(L.fcTeleventa) = '0' "
											+ " AND  L.fcClaveAP <> ''"
											+ " AND C.fcTipoDoc = 'V' ";
								} else {
									pcSQL = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C"
											+ " WHERE L.fcArticulo = '" + artic + "'"
											+ " AND L.fiPress = " + pres
											+ " AND L.fcPed = C.fcPedido "
											+ " AND C.fcCliente = '" + pcCodCli + "' AND C.fiDE = " + piDE
											+ " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
								}
								Cursor cursor2 = db.rawQuery(pcSQL, null);
								if (cursor2.moveToFirst()) {
									// Grouping keys hold tab-separated fields; an order line
									// counts only when its first field equals the grouping.
									if (nivel == 5) {
										do {
											String[] pcCampos = cursor2.getString(0).split("\\\t");
											if (pcCampos[0].trim().equals(agr.trim())) {
												encontrado = true;
											}
										} while (cursor2.moveToNext());
									} else {
										encontrado = true;
									}
								}

								// Third and fourth checks, for article levels only: kits that
								// contain the article, then, when column 12 holds "1", other
								// articles sharing one of its barcodes.
								if (encontrado == false && nivel != 4 && nivel != 5) {
									encontrado = EstaEnUnKit(artic, pres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
								}

								if (crTmp.getString(12)!= null) {
									if (nivel != 4 && nivel != 5 && crTmp.getString(12).trim().equals("1") && !encontrado) {
										encontrado = MismoEAN(artic, pres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
									}
								}
								// Added only on the last candidate with nothing found and no
								// matching order line.
								if (encontrado == false && rows == numrec && !cursor2.moveToFirst()) {
									//iID, fcArticulo, fiPrese, fcNombre, fObjetivo, fActual, fiPorcentaje, fcFeIni, fcFeFin
									piSize++;
									oObjetivos = new Objetivos(piSize, crTmp.getString(0), artic1,
											pres1, crTmp.getString(3), crTmp.getFloat(4),
											crTmp.getFloat(5), crTmp.getFloat(6),
											crTmp.getString(7), crTmp.getString(8));
									lista_objetivos.add(oObjetivos);

								}
								cursor2.close();
							}
							cursor.close();

						} while (cursor1.moveToNext() && soloUno == 0);
					}
					cursor1.close();
				} while (crTmp.moveToNext());
			}
			crTmp.close();
			adapter = new ObjetivosAdapter(this, lista_objetivos);
			lvLineas.setAdapter(adapter);
		} catch (Exception e) {
			Toast.makeText(this, "LLenalist() " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	// Draws the bars of the current objective type. With piObjDN == 1 the bars come from
	// lista_objetivos as filtered by llenalist, not from a fresh query by type.
	private void BarChar() {
		if (piObjDN == 1) {
			OABarCharLlenalist();
		} else {
			if (piObjetivo == 2) {
				OVABarChar();
			}
			if (piObjetivo == 3) {
				OABarChar();
			}
			if (piObjetivo == 4) {
				OMBarChar();
			}
			if (piObjetivo == 5) {
				CBarChar();
			}
			if (piObjetivo == 6) {
				OPersoBarChar();
			}
			if (piObjetivo == 7) {
				OAltasBarChar();
			}
		}
	}

	public void OABarCharLlenalist() {
		// Draws the bars from the llenalist rows already in memory, using each row's percentage as
		// height and its article text, which may be Marcas or Familia, as label; bar i is list row
		// i because both come from the same list.
		SvChar.setVisibility(View.VISIBLE);
		lyCliente2.setVisibility(View.VISIBLE);
		try {
			chart.animateY(1000);
			int yval = -1;

			for (Objetivos object : lista_objetivos) {
				String val = object.getcObjArt();
				float valor = object.getdObjPor();
				yval++;
				yBARENTRY.add(new BarEntry(yval, valor));
				xBarEntryLabels.add(val.trim());
			}

			grafico2(yBARENTRY, xBarEntryLabels);
			MostrarArtList(0);
			lyCliente2.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			System.out.println(e);
			Aviso("Error cargando grafico");
		}
	}

	private void MostrarArtList(int position) {
		// Same detail filling as MostrarArt, for the rows built by llenalist.
		String cod = "";
		float fObj = 0, fCon = 0, fPor = 0;
		try {
			String fechaini, fechafin, fechawork;
			cod = adapter.getcTipo(position);
			fObj = adapter.getdObjetivo(position);
			fCon = adapter.getdConseguido(position);
			fPor = adapter.getdPorcentaje(position);
			fechaini = adapter.getcFeIni(position);
			fechafin = adapter.getcFeFin(position);
			fechawork = adapter.getcFeWork(position);
			String pcTexto = "";
			if (cod.trim().equals("3")) {
				if (adapter.getcCodigo(position).trim().equals("")) {
					tvCod2.setVisibility(View.GONE);
				} else {
					tvCod2.setVisibility(View.VISIBLE);
					pcTexto = adapter.getcCodigo(position).trim();
					if (adapter.getiPre(position) != -1) {
						pcTexto = pcTexto + "/" + String.format(Locale.getDefault(), "%03d", adapter.getiPre(position));
					}
					tvCod2.setText(pcTexto);
				}
				lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
				descripcion2.setText(adapter.getcDesArt(position).trim());
				objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fObj, 0));
				conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fCon, 0) + "  Porc: "
					+ MdShared.fFormataVer(fPor, 2) + "%");
				barraOK2.setText(MdShared.fFormataVer(fCon, 0));
				float resto = (fObj - fCon);
				barraRES2.setText(MdShared.fFormataVer(resto, 0));
				if (fechafin != null && !fechafin.trim().equals("")) {
					if (fechawork != null && !fechawork.trim().equals("")) {
						int resul = fechafin.compareTo(fechawork);
						if (resul < 0) {
							tvFinalizado2.setVisibility(View.VISIBLE);
						} else {
							tvFinalizado2.setVisibility(View.GONE);
						}
					}
				}
			}
			// Ponemos los pesos del Layout
			float a = fPor;
			if (a >= 100.0) {
				paramsBarraCon2.weight = 80;
				paramsBarraRes2.weight = 20;
				lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
				barraRES2.setText("");
				ratingBar12.setVisibility(View.VISIBLE);
			} else {
				paramsBarraCon2.weight = a;
				a = 100 - a;
				paramsBarraRes2.weight = a;
				ratingBar12.setVisibility(View.GONE);
				lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
			}
			// Asignamos las barras
			lyBarraCon2.setLayoutParams(paramsBarraCon2);
			lyBarraRes2.setLayoutParams(paramsBarraRes2);
			String hexColor = String.format("#%06X", (0xFFFFFF & set1.getColor(position)));
			lycolor.setBackgroundColor(Color.parseColor(hexColor));
			lycolor.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// ========================================================================================================

	private void ObjetivosVenArt() {
		// Type 2 list: same brand and family substitution as ObjetivosArticulos, with the level
		// read from column 7 here and empty start and end dates.
		try {

			lyArticulos.setVisibility(View.VISIBLE);
			btarticulos.setText("Ventas/Articulo");
			lvLineas.setVisibility(View.VISIBLE);
			lista_objetivos.clear();

			String Query = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR, O.fiObjNivel FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '2' ORDER BY O.FCOBJTIP DESC";
			crTmp = db.rawQuery(Query, null);
			piSize = 0;
			String artic; // Partimos del Objetivo de articulos y marca
			int pres;

			if (crTmp.moveToFirst()) {
				// Rellenamos los datos en listas
				do {
					piSize++;
					artic = crTmp.getString(1);
					pres = crTmp.getInt(2);

					if (crTmp.getInt(7) == 3) {
						artic = "Marca";
						pres = -1;
					}
					if (crTmp.getInt(7) == 2) {
						artic = "Familia";
						pres = -1;
					}
					//iID, fcArticulo, fiPrese, fcNombre, fObjetivo, fActual, fiPorcentaje, fcFeIni, fcFeFin
					oObjetivos = new Objetivos(piSize, crTmp.getString(0), artic,
						pres, crTmp.getString(3), crTmp.getFloat(4),
						crTmp.getFloat(5), crTmp.getFloat(6), "", "");
					lista_objetivos.add(oObjetivos);

				} while (crTmp.moveToNext());

			}
			crTmp.close();
			adapter = new ObjetivosAdapter(this, lista_objetivos);
			lvLineas.setAdapter(adapter);

		} catch (Exception e) {
			Aviso("Error cargando Objetivos VA");
		}
	}

	public void OVABarChar() {
		// Bars for type 2 rows, read in the order the list rows are expected in; an error is only
		// printed, with no dialog.
		SvChar.setVisibility(View.VISIBLE);
		lyCliente2.setVisibility(View.VISIBLE);
		try {
			chart.animateY(1000);

			Cursor cursor = db.rawQuery(
				"SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '2' ORDER BY O.FCOBJTIP DESC",
				null);
			if (cursor.moveToFirst()) {
				int yval = -1;
				do {
					String val = cursor.getString(2);
					float valor = cursor.getFloat(6);
					yval++;
					yBARENTRY.add(new BarEntry(yval, valor));
					xBarEntryLabels.add(val.trim());

				} while (cursor.moveToNext());
			}
			cursor.close();
			grafico2(yBARENTRY, xBarEntryLabels);
			MostrarArtVA(0);
			lyCliente2.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private void MostrarArtVA(int position) {
		// Detail panel for type 2 rows; there is no date check here, so the Finalizado label keeps
		// its last state.
		String cod = "";
		float fObj = 0, fCon = 0, fPor = 0;
		try {

			cod = adapter.getcTipo(position);
			fObj = adapter.getdObjetivo(position);
			fCon = adapter.getdConseguido(position);
			fPor = adapter.getdPorcentaje(position);
			String pcTexto = "";

			if (cod.trim().equals("2")) {
				if (adapter.getcCodigo(position).trim().equals("")) {
					tvCod2.setVisibility(View.GONE);
				} else {
					tvCod2.setVisibility(View.VISIBLE);
					pcTexto = adapter.getcCodigo(position).trim();
					if (adapter.getiPre(position) != -1) {
						pcTexto = pcTexto + "/" + String.format(Locale.getDefault(), "%03d", adapter.getiPre(position));
					}
					tvCod2.setText(pcTexto);
				}
				lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
				descripcion2.setText(adapter.getcDesArt(position).trim());
				objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fObj, 0));
				conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fCon, 0) + "  Porc: "
					+ MdShared.fFormataVer(fPor, 2) + "%");
				barraOK2.setText(MdShared.fFormataVer(fCon, 0));
				float resto = (fObj - fCon);
				barraRES2.setText(MdShared.fFormataVer(resto, 0));
			}
			// Ponemos los pesos del Layout
			float a = fPor;
			if (a >= 100.0) {
				paramsBarraCon2.weight = 80;
				paramsBarraRes2.weight = 20;
				lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
				barraRES2.setText("");
				ratingBar12.setVisibility(View.VISIBLE);
			} else {
				paramsBarraCon2.weight = a;
				a = 100 - a;
				paramsBarraRes2.weight = a;
				ratingBar12.setVisibility(View.GONE);
				lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
			}

			// Asignamos las barras
			lyBarraCon2.setLayoutParams(paramsBarraCon2);
			lyBarraRes2.setLayoutParams(paramsBarraRes2);
			String hexColor = String.format("#%06X", (0xFFFFFF & set1.getColor(position)));
			lycolor.setBackgroundColor(Color.parseColor(hexColor));
			lycolor.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// ========================================================================================================

	private void ObjetivosManuales() {
		// Type 4 list: rows are taken as stored, with no level substitution and empty dates.
		try {

			lyArticulos.setVisibility(View.VISIBLE);
			btarticulos.setText("Manuales");
			lvLineas.setVisibility(View.VISIBLE);
			lista_objetivos.clear();

			String Query = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '4' ORDER BY O.FCOBJTIP DESC";
			crTmp = db.rawQuery(Query, null);
			piSize = 0;

			if (crTmp.moveToFirst()) {
				// Rellenamos los datos en listas
				do {
					piSize++;
					oObjetivos = new Objetivos(piSize, crTmp.getString(0),
						crTmp.getString(1), crTmp.getInt(2),
						crTmp.getString(3), crTmp.getFloat(4),
						crTmp.getFloat(5), crTmp.getFloat(6), "", "");
					lista_objetivos.add(oObjetivos);

				} while (crTmp.moveToNext());

			}
			crTmp.close();
			adapter = new ObjetivosAdapter(this, lista_objetivos);
			lvLineas.setAdapter(adapter);

		} catch (Exception e) {
			Aviso("Error cargando objetivos manuales");
		}

	}

	public void OMBarChar() {
		// Bars for type 4 rows; an error is only printed.
		SvChar.setVisibility(View.VISIBLE);
		lyCliente2.setVisibility(View.VISIBLE);
		try {
			chart.animateY(1000);

			Cursor cursor = db.rawQuery(
				"SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '4' ORDER BY O.FCOBJTIP DESC",
				null);
			if (cursor.moveToFirst()) {
				int yval = -1;
				do {
					String val = cursor.getString(2);
					float valor = cursor.getFloat(6);
					yval++;
					yBARENTRY.add(new BarEntry(yval, valor));
					xBarEntryLabels.add(val.trim());

				} while (cursor.moveToNext());
			}
			cursor.close();
			grafico2(yBARENTRY, xBarEntryLabels);
			MostrarM(0);
			lyCliente2.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private void MostrarM(int position) {
		// Detail for type 4: the blue background is set first for any row, and no code line is
		// filled.
		String cod = "";
		float fObj = 0, fCon = 0, fPor = 0;
		try {
			lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
			cod = adapter.getcTipo(position);
			fObj = adapter.getdObjetivo(position);
			fCon = adapter.getdConseguido(position);
			fPor = adapter.getdPorcentaje(position);
			if (cod.trim().equals("4")) {
				descripcion2.setText(adapter.getcDesArt(position).trim());
				objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fObj, 0));
				conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fCon, 0) + "  Porc: "
					+ MdShared.fFormataVer(fPor, 2) + "%");
				barraOK2.setText(MdShared.fFormataVer(fCon, 0));
				float resto = (fObj - fCon);
				barraRES2.setText(MdShared.fFormataVer(resto, 0));
			}
			// Ponemos los pesos del Layout
			float a = fPor;
			if (a >= 100.0) {
				paramsBarraCon2.weight = 80;
				paramsBarraRes2.weight = 20;
				lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
				barraRES2.setText("");
				ratingBar12.setVisibility(View.VISIBLE);
			} else {
				paramsBarraCon2.weight = a;
				a = 100 - a;
				paramsBarraRes2.weight = a;
				ratingBar12.setVisibility(View.GONE);
				lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
			}
			// Asignamos las barras
			lyBarraCon2.setLayoutParams(paramsBarraCon2);
			lyBarraRes2.setLayoutParams(paramsBarraRes2);

			String hexColor = String.format("#%06X", (0xFFFFFF & set1.getColor(position)));
			lycolor.setBackgroundColor(Color.parseColor(hexColor));
			lycolor.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// ========================================================================================================

	private void Caducados() {
		// Type 5 list; each row also carries the net amount from FDOBJNETO, which MostrarC shows
		// when the row has no code.
		try {

			lyArticulos.setVisibility(View.VISIBLE);
			btarticulos.setText("Caducados");
			lvLineas.setVisibility(View.VISIBLE);
			lista_objetivos.clear();

			String Query = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR, O.FDOBJNETO FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '5' ORDER BY O.FCOBJTIP DESC";
			crTmp = db.rawQuery(Query, null);

			piSize = 0;

			if (crTmp.moveToFirst()) {
				// Rellenamos los datos en listas
				do {
					piSize++;
					oObjetivos = new Objetivos(piSize, crTmp.getString(0),
						crTmp.getString(1), crTmp.getInt(2),
						crTmp.getString(3), crTmp.getFloat(4),
						crTmp.getFloat(5), crTmp.getFloat(6), "", "", crTmp.getFloat(7));
					lista_objetivos.add(oObjetivos);
				} while (crTmp.moveToNext());
			}
			crTmp.close();
			adapter = new ObjetivosAdapter(this, lista_objetivos);
			lvLineas.setAdapter(adapter);
		} catch (Exception e) {
			Aviso("Error cargando Caducado");
		}
	}

	public void CBarChar() {
		// Bars for type 5 rows; unlike most bar builders, an error here also shows a dialog.
		SvChar.setVisibility(View.VISIBLE);
		lyCliente2.setVisibility(View.VISIBLE);
		try {
			chart.animateY(1000);
			Cursor cursor = db.rawQuery(
				"SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR, O.FDOBJNETO FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '5' ORDER BY O.FCOBJTIP DESC",
				null);
			if (cursor.moveToFirst()) {
				int yval = -1;
				do {
					String val = cursor.getString(2);
					float valor = cursor.getFloat(6);
					yval++;
					yBARENTRY.add(new BarEntry(yval, valor));
					xBarEntryLabels.add(val.trim());
				} while (cursor.moveToNext());
			}
			cursor.close();

			grafico2(yBARENTRY, xBarEntryLabels);
			MostrarC(0);
			lyCliente2.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Aviso("Error al cargar grafico");
			System.out.println(e);
		}
	}

	private void MostrarC(int position) {
		String cod = "";
		float fObj = 0, fCon = 0, fPor = 0;
		try {
			cod = adapter.getcTipo(position);
			fObj = adapter.getdObjetivo(position);
			fCon = adapter.getdConseguido(position);
			fPor = adapter.getdPorcentaje(position);

			if (cod.trim().equals("5")) {
				if (adapter.getcCodigo(position).trim().equals("")) {
				    tvCod2.setVisibility(View.VISIBLE);
					tvCod2.setText("Neto: " + MdShared.fFormataVer(adapter.getdNeto(position), 2) + "\u20AC");
				} else {
					// Here the presentation is not padded: code ABC with presentation 5 shows
					// ABC/5.
					tvCod2.setVisibility(View.VISIBLE);
					tvCod2.setText(adapter.getcCodigo(position).trim() + "/"
						+ adapter.getiPre(position));
				}
				lyBarraBack2.setBackgroundResource(R.drawable.degradado_rojo);
				descripcion2.setText(adapter.getcDesArt(position).trim());
				objetivo2.setText("Permitido:" + MdShared.fFormataVer(fObj, 2) + "\u20AC");
				conseguido2.setText("Revisado:" + MdShared.fFormataVer(fCon, 2) + "\u20AC  Porc: "
					+ MdShared.fFormataVer(fPor, 2) + "%");
				barraOK2.setText(MdShared.fFormataVer(fCon, 0));
				float resto = (fObj - fCon);
				barraRES2.setText(MdShared.fFormataVer(resto, 2) + "\u20AC");
			}

			// Ponemos los pesos del Layout
			float a = fPor;
			if (a >= 100.0) {
				paramsBarraCon2.weight = 80;
				paramsBarraRes2.weight = 20;
				lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
				barraRES2.setText("");
				ratingBar12.setVisibility(View.GONE);
			} else {
				paramsBarraCon2.weight = a;
				a = 100 - a;
				paramsBarraRes2.weight = a;
				ratingBar12.setVisibility(View.GONE);
				lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
			}

			// Asignamos las barras
			lyBarraCon2.setLayoutParams(paramsBarraCon2);
			lyBarraRes2.setLayoutParams(paramsBarraRes2);
			String hexColor = String.format("#%06X", (0xFFFFFF & set1.getColor(position)));
			lycolor.setBackgroundColor(Color.parseColor(hexColor));
			lycolor.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// =======================================================

	private void ObjetivosPersonalizados() {
		// Type 6 list: rows are taken as stored, with empty dates.
		try {

			lyArticulos.setVisibility(View.VISIBLE);
			btarticulos.setText("Personalizados");
			lvLineas.setVisibility(View.VISIBLE);
			lista_objetivos.clear();

			String Query = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '6' ORDER BY O.FCOBJTIP DESC";
			crTmp = db.rawQuery(Query, null);
			piSize = 0;

			if (crTmp.moveToFirst()) {
				// Rellenamos los datos en listas
				do {
					piSize++;
					oObjetivos = new Objetivos(piSize, crTmp.getString(0),
						crTmp.getString(1), crTmp.getInt(2),
						crTmp.getString(3), crTmp.getFloat(4),
						crTmp.getFloat(5), crTmp.getFloat(6), "", "");
					lista_objetivos.add(oObjetivos);

				} while (crTmp.moveToNext());

			}
			crTmp.close();
			adapter = new ObjetivosAdapter(this, lista_objetivos);
			lvLineas.setAdapter(adapter);

		} catch (Exception e) {
			Aviso("Error cargando objetivos manuales");
		}
	}

	public void OPersoBarChar() {
		// Bars for type 6 rows; an error is only printed.
		SvChar.setVisibility(View.VISIBLE);
		lyCliente2.setVisibility(View.VISIBLE);
		try {
			chart.animateY(1000);

			Cursor cursor = db.rawQuery(
				"SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '6' ORDER BY O.FCOBJTIP DESC",
				null);
			if (cursor.moveToFirst()) {
				int yval = -1;
				do {
					String val = cursor.getString(2);
					float valor = cursor.getFloat(6);
					yval++;
					yBARENTRY.add(new BarEntry(yval, valor));
					xBarEntryLabels.add(val.trim());

				} while (cursor.moveToNext());
			}
			cursor.close();
			grafico2(yBARENTRY, xBarEntryLabels);
			MostrarPerso(0);
			lyCliente2.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			System.out.println(e);
		}

	}

	private void MostrarPerso(int position) {
		// Detail for type 6: blue background for any row and no code line.
		String cod = "";
		float fObj = 0, fCon = 0, fPor = 0;
		try {
			lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
			cod = adapter.getcTipo(position);
			fObj = adapter.getdObjetivo(position);
			fCon = adapter.getdConseguido(position);
			fPor = adapter.getdPorcentaje(position);

			// barra; objetivo; conseguido ;porcentaje

			if (cod.trim().equals("6")) {
				descripcion2.setText(adapter.getcDesArt(position).trim());
				objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fObj, 0));
				conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fCon, 0) + "  Porc: "
					+ MdShared.fFormataVer(fPor, 2) + "%");
				barraOK2.setText(MdShared.fFormataVer(fCon, 0));
				float resto = (fObj - fCon);
				barraRES2.setText(MdShared.fFormataVer(resto, 0));
			}

			// Ponemos los pesos del Layout
			float a = fPor;
			if (a >= 100.0) {
				paramsBarraCon2.weight = 80;
				paramsBarraRes2.weight = 20;
				lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
				barraRES2.setText("");
				ratingBar12.setVisibility(View.VISIBLE);
			} else {
				paramsBarraCon2.weight = a;
				a = 100 - a;
				paramsBarraRes2.weight = a;
				ratingBar12.setVisibility(View.GONE);
				lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
			}

			// Asignamos las barras
			lyBarraCon2.setLayoutParams(paramsBarraCon2);
			lyBarraRes2.setLayoutParams(paramsBarraRes2);
			String hexColor = String.format("#%06X", (0xFFFFFF & set1.getColor(position)));
			lycolor.setBackgroundColor(Color.parseColor(hexColor));
			lycolor.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// ========================================================================================================

	private void ObjetivosAltas() {
		// Type 7 list: rows are taken as stored, with empty dates.
		try {

			lyArticulos.setVisibility(View.VISIBLE);
			btarticulos.setText("Altas");
			lvLineas.setVisibility(View.VISIBLE);
			lista_objetivos.clear();

			String Query = "SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '7' ORDER BY O.FCOBJTIP DESC";
			crTmp = db.rawQuery(Query, null);
			piSize = 0;

			if (crTmp.moveToFirst()) {
				// Rellenamos los datos en listas
				do {
					piSize++;
					oObjetivos = new Objetivos(piSize, crTmp.getString(0),
						crTmp.getString(1), crTmp.getInt(2),
						crTmp.getString(3), crTmp.getFloat(4),
						crTmp.getFloat(5), crTmp.getFloat(6), "", "");
					lista_objetivos.add(oObjetivos);
				} while (crTmp.moveToNext());
			}
			crTmp.close();
			adapter = new ObjetivosAdapter(this, lista_objetivos);
			lvLineas.setAdapter(adapter);
		} catch (Exception e) {
			Aviso("Error cargando objetivos manuales");
		}
	}

	public void OAltasBarChar() {
		// Bars for type 7 rows; an error is only printed.
		SvChar.setVisibility(View.VISIBLE);
		lyCliente2.setVisibility(View.VISIBLE);
		try {
			chart.animateY(1000);

			Cursor cursor = db.rawQuery(
				"SELECT DISTINCT O.FCOBJTIP, O.FCOBJART, O.FIOBJPRE, O.FCOBJDES ,O.FDOBJOBJETIVO, O.FDOBJACTUAL, O.FDOBJPOR FROM OBJETIVOS O WHERE TRIM(O.FCOBJTIP) = '7' ORDER BY O.FCOBJTIP DESC",
				null);
			if (cursor.moveToFirst()) {
				int yval = -1;
				do {
					String val = cursor.getString(2);
					float valor = cursor.getFloat(6);
					yval++;
					yBARENTRY.add(new BarEntry(yval, valor));
					xBarEntryLabels.add(val.trim());

				} while (cursor.moveToNext());
			}
			cursor.close();
			grafico2(yBARENTRY, xBarEntryLabels);
			MostrarAltas(0);
			lyCliente2.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private void MostrarAltas(int position) {
		// Detail for type 7: blue background for any row and no code line.
		String cod = "";
		float fObj = 0, fCon = 0, fPor = 0;
		try {
			lyBarraBack2.setBackgroundResource(R.drawable.degradado_azul);
			cod = adapter.getcTipo(position);
			fObj = adapter.getdObjetivo(position);
			fCon = adapter.getdConseguido(position);
			fPor = adapter.getdPorcentaje(position);
			if (cod.trim().equals("7")) {
				descripcion2.setText(adapter.getcDesArt(position).trim());
				objetivo2.setText("Objetivo:" + MdShared.fFormataVer(fObj, 0));
				conseguido2.setText("Conseguido:" + MdShared.fFormataVer(fCon, 0) + "  Porc: "
					+ MdShared.fFormataVer(fPor, 2) + "%");
				barraOK2.setText(MdShared.fFormataVer(fCon, 0));
				float resto = (fObj - fCon);
				barraRES2.setText(MdShared.fFormataVer(resto, 0));
			}

			// Ponemos los pesos del Layout
			float a = fPor;
			if (a >= 100.0) {
				paramsBarraCon2.weight = 80;
				paramsBarraRes2.weight = 20;
				lyBarraRes2.setBackgroundResource(R.drawable.degradado_azul);
				barraRES2.setText("");
				ratingBar12.setVisibility(View.VISIBLE);
			} else {
				paramsBarraCon2.weight = a;
				a = 100 - a;
				paramsBarraRes2.weight = a;
				ratingBar12.setVisibility(View.GONE);
				lyBarraRes2.setBackgroundResource(R.drawable.degradado_rojo);
			}

			// Asignamos las barras
			lyBarraCon2.setLayoutParams(paramsBarraCon2);
			lyBarraRes2.setLayoutParams(paramsBarraRes2);
			String hexColor = String.format("#%06X", (0xFFFFFF & set1.getColor(position)));
			lycolor.setBackgroundColor(Color.parseColor(hexColor));
			lycolor.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			System.err.println("Error occured: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// =======================================================
	// Abre la base de datos
	public boolean AbrirBD() {
		// Any failure creating the helper or opening the database is shown as a toast and returns
		// false, which makes LoadFrm fail.
		try {
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	// ========================================================================================================

	public void leeParametros() {
		// Reads the licence shown in Aviso's title; an absent key gives an empty string.
		SharedPreferences prefs = getSharedPreferences("parametros",
			Context.MODE_PRIVATE);
		pcShLicencia = prefs.getString("licencia", "");
	}

	// ========================================================================================================

	// Sale de esta ventana
	private void Salida() {
		// Closes the database before finishing; onDestroy checks isOpen, so the database is not
		// closed a second time.
		if (db != null) {
			db.close();
		}
		finish();
	}

	// ========================================================================================================

	// Oculta el teclado de la pantalla
	private void OcultaTeclado() {
		// Keeps the soft keyboard hidden for this window and hides it now if a view has focus.
		this.getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// ========================================================================================================

	// Muestra un Dialogo en pantalla en versión básica
	// Permite o no mediante handler q se pare el código pulsando un botón
	// Permite retornar el sí o el no
	public void DialogoAviso(String Titulo, String pcMensa1, String pcMensa2,
							 boolean lHandler) {
		// With lHandler true the call blocks: after showing the dialog it runs Looper.loop() on
		// the main thread, and either button sends a message whose callback throws, which ends the
		// nested loop and is caught below, so the method returns once plResul is set. With
		// lHandler false it returns at once.
		if (lHandler) {
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}
		LinearLayout lyBtAcep, lyBtYN;
		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		// Preparamos TextView del dialogo
		final TextView tvTitulo = (TextView) customDialog
			.findViewById(R.id.tvTitulo);
		tvTitulo.setText(Titulo);
		final TextView Mensaje1 = (TextView) customDialog
			.findViewById(R.id.tvMsj1);
		Mensaje1.setText(pcMensa1);
		final TextView Mensaje2 = (TextView) customDialog
			.findViewById(R.id.tvMsj2);
		Mensaje2.setText(pcMensa2);
		lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		Mensaje1.setText(pcMensa1);
		// Only the Sí/No button row is shown; the single-button row stays hidden.
		lyBtYN.setVisibility(View.VISIBLE);
		lyBtAcep.setVisibility(View.GONE);

		Button btSi, btNo;
		//Preparamos Botones del dialogo
		btNo = (Button) customDialog.findViewById(R.id.btNo);
		btNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sí pulsa el boton 'No' se detendrá la operación
				plResul = false;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		btSi = (Button) customDialog.findViewById(R.id.btSi);
		btSi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sí pulsa el boton 'Si' se confirma la operación
				plResul = true;
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});
		customDialog.show();
		// The exception thrown from handleMessage unwinds Looper.loop(); catching it here lets the
		// caller continue.
		if (lHandler) {
			try {
				Looper.loop();
			} catch (RuntimeException e2) {
			}
		}
	}

	// ========================================================================================================

	// Muestra un aviso con el boton Aceptar
	public void Aviso(String pcTexto) {
		// Does not block: the dialog is shown and the method returns; it can be closed only with
		// its button, since setCancelable(false) disables back.
		AlertDialog.Builder builder;
		AlertDialog alert;
		builder = new AlertDialog.Builder(FrmObjetivos.this);
		String title = "Teradroid (Acme-"+ pcShLicencia +")";
		builder.setTitle(title); // sets the title of the dialogBox
		builder.setMessage(pcTexto);
		builder.setCancelable(false); // prevents cancelling with the back
		// button
		builder.setNeutralButton("Aceptar",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					paramDialogInterface.cancel();
					paramDialogInterface.dismiss();
				}
			});
		alert = builder.create();
		alert.show();
	}

	// ========================================================================================================

	private boolean CargaGenerales() {
		// Returns false when reading fails or gives null; gestorGEN must already be built by
		// CargaGestores.
		boolean lRet = false;
		try {
			oGeneral = gestorGEN.leeGeneral();
			if (oGeneral != null) {
				lRet = true;
			}
		} catch (Exception e) {
		}
		return lRet;
	}

	// ========================================================================================================
	// Crea todos los gestores de la pantalla
	private void CargaGestores() {
		// Built over the open database, so AbrirBD must succeed first.
		gestorGEN = new GestorGeneral(db);
	}

	private String FechaWork() {
		// Turns the general work date into yyyymmdd from character positions 0-2, 3-5 and 6-10, so
		// dd/mm/yyyy becomes yyyymmdd; any error, such as a shorter string or no generales loaded,
		// gives an empty string.
		String fechaworks = "";
		try {
			String fecWork = oGeneral.getFecWork();
			if (fecWork.equals("") && fecWork != null) {
				fechaworks = "";
			} else {
				String dia = fecWork.substring(0, 2);
				String mes = fecWork.substring(3, 5);
				String ano = fecWork.substring(6, 10);
				fechaworks = ano + mes + dia;
			}
		} catch (Exception e) {
		}
		return fechaworks;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The isOpen check skips the close when Salida has already closed the database.
		if (db != null && db.isOpen()) {
			db.close();
		}
		super.onDestroy();
	}

	// Comprueba si el articulo forma parte de algun kit vendido al cliente
	private boolean EstaEnUnKit(String artic, int pres, String fechaIni, String fechaFin, float fPor) {
		// Looks up every kit that has this article and presentation as a component, and returns
		// true if the client has stats for any such kit within the dates or, when fPor is under
		// 100, a sales order line for it. Once true, later kits can't turn it back to false.
		String pcSQL = "SELECT  fcKtsArticulo , fiKtsPresentacion  FROM KITS WHERE fcKtsComArticulo = '" + artic
				+ "' AND fiKtsComPresentacion =" + pres;
		Cursor cursor = db.rawQuery(pcSQL, null);
		boolean encontrado = false;
		if (cursor.moveToFirst()) {
			do {
				String articKit = cursor.getString(0);
				int presKit = cursor.getInt(1);
				pcSQL = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + articKit + "' AND  fiEstPre = " + presKit
						+ " AND fcEstFecha BETWEEN '" + fechaIni + "' AND '" + fechaFin + "' AND fcEstCli = '" + pcCodCli
						+ "' AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
				Cursor cursor1 = db.rawQuery(pcSQL, null);
				if (cursor1.moveToFirst()) {
					encontrado = true;
				}
				if (!encontrado && !cursor1.moveToFirst() && fPor < 100) {
					pcSQL = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = '" + articKit
							+ "' AND L.fiPress = " + presKit + " AND L.fcPed = C.fcPedido  AND C.fcCliente = '" + pcCodCli
							+ "' AND C.fiDE = " + piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
					Cursor cursor2 = db.rawQuery(pcSQL, null);
					encontrado = cursor2.moveToFirst();
					cursor2.close();
				}
				cursor1.close();
			} while (cursor.moveToNext());
		}
		cursor.close();
		return encontrado;
	}

	// Comprueba si algun articulo con el mismo codigo de barras se ha vendido al cliente
	private boolean MismoEAN(String artic, int pres, String fechaIni, String fechaFin, float fPor) {
		// Takes each barcode of the article, finds every article sharing it, the article itself
		// included, and checks stats, then kits, then orders for each one; both loops stop at the
		// first hit.
		String pcSQL = "SELECT fcBarrCod FROM CODBARR\tWHERE fcBarrArt = '" + artic + "'AND fiBarrPrese = " + pres;
		Cursor cursor = db.rawQuery(pcSQL, null);
		boolean encontrado = false;
		if (cursor.moveToFirst()) {
			do {
				pcSQL = "SELECT fcBarrArt, fiBarrPrese FROM CODBARR\tWHERE TRIM(fcBarrCod) = '"
						+ cursor.getString(0).trim() + "'";
				Cursor cursor1 = db.rawQuery(pcSQL, null);
				if (cursor1.moveToFirst()) {
					do {
						String articEAN = cursor1.getString(0);
						int presEAN = cursor1.getInt(1);
						pcSQL = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + articEAN + "' AND  fiEstPre = " + presEAN
								+ " AND fcEstFecha BETWEEN '" + fechaIni + "' AND '" + fechaFin + "' AND fcEstCli = '" + pcCodCli
								+ "' AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
						Cursor cursor2 = db.rawQuery(pcSQL, null);
						if (cursor2.moveToFirst()) {
							encontrado = true;
						}
						if (!encontrado) {
							encontrado = EstaEnUnKit(articEAN, presEAN, fechaIni, fechaFin, fPor);
						}
						// Orders are searched only while nothing is found and the objective is
						// under 100%.
						if (!encontrado && !cursor2.moveToFirst() && fPor < 100) {
							pcSQL = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = '"
									+ articEAN + "' AND L.fiPress = " + presEAN
									+ " AND L.fcPed = C.fcPedido  AND C.fcCliente = '" + pcCodCli + "' AND C.fiDE = "
									+ piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
							Cursor cursor3 = db.rawQuery(pcSQL, null);
							encontrado = cursor3.moveToFirst();
							cursor3.close();
						}
						cursor2.close();
					} while (cursor1.moveToNext() && !encontrado);
				}
				cursor1.close();
			} while (cursor.moveToNext() && !encontrado);
		}
		cursor.close();
		return encontrado;
	}

	/*
	 * =============================================================================
	 * ============ CODIGO PARA EL GRAFICO DE BARRAS
	 * =============================================================================
	 * ============
	 */
	private static final float BAR_SPACE = 0.02f;
	private static final float BAR_WIDTH = 2f;
	private static final int GROUPS = 1;
	/**
	 * Colours for the bars and the pie slices; with 17 entries, set1 repeats them by index, so the
	 * bar at index 17 gets the first colour again.
	 */
	private int[] colors = {Color.BLUE, Color.RED, Color.CYAN, Color.parseColor("#F7B61E"), Color.GREEN,
			Color.GRAY, Color.parseColor("#D9ACF7"), Color.parseColor("#1E9DF7"),
			Color.parseColor("#FF66FF"), Color.parseColor("#33FF99"), Color.YELLOW,Color.parseColor("#99FFFF"),
			Color.parseColor("#FF9900"), Color.parseColor("#990066"),Color.MAGENTA,
			Color.parseColor("#9999CC"), Color.parseColor("#00CC99") };
	private final RectF onValueSelectedRectF = new RectF();
	private BarChart chart;
	ArrayList<BarEntry> yBARENTRY;
	/**
	 * set1 is replaced on each bar draw and read by the Mostrar methods for the tapped bar's
	 * colour.
	 */
	BarDataSet set1;
	ArrayList<String> xBarEntryLabels;

	/**
	 * Order: the data is built first so set1 exists, then the axes and labels are set, then the
	 * data is put on the chart and it is redrawn.
	 */
	private void grafico2(ArrayList<BarEntry> yBARENTRYs, ArrayList<String> xBarEntryLabelst) {
		BarData data;
		data = createChartData2(yBARENTRYs, xBarEntryLabelst);
		configureChartAppearance2(xBarEntryLabelst);
		prepareChartData2(data);
	}

	/**
	 * invalidate forces the chart to redraw with the new data.
	 */
	private void prepareChartData2(BarData data) {
		data.setValueTextSize(12f);
		chart.setData(data);
		chart.invalidate();
	}

	/**
	 * IndexAxisValueFormatter turns bar index i into label i; both Y axes start at 0 with steps of
	 * at least 10.
	 */
	private void configureChartAppearance2( ArrayList<String> xx) {
		chart.getDescription().setEnabled(false);
		chart.setDrawValueAboveBar(false);
		Legend l = chart.getLegend();
		l.setEnabled(false);
		final ArrayList<String> xVals = xx;
		chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(xVals));

		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setGranularity(10f);
		leftAxis.setAxisMinimum(0f);

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setGranularity(10f);
		rightAxis.setAxisMinimum(0f);

	}

	/**
	 * set1 is built over the given entries with the colour array and kept in the field for later
	 * colour lookups.
	 */
	private BarData createChartData2(ArrayList<BarEntry> yBARENTRYx, ArrayList<String> xBarLabelx) {
		ArrayList<BarEntry> values = new ArrayList<BarEntry>();
		for (int i = 0; i < 7; i++) {
			float value = randomFloatBetween(5f, 50f);
			values.add(new BarEntry(i, value));
		}
		set1 = new BarDataSet(yBARENTRYx, "");
		set1.setColors(colors);
		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		dataSets.add(set1);
		return new BarData(dataSets);
	}

	/**
	 * Returns a value from min up to just under max: nextFloat lies in [0, 1), is scaled by the
	 * range and shifted by min, so 5 and 50 give 5 up to just under 50.
	 */
	public float randomFloatBetween(float min, float max) {
		float range = max - min;
		float scaled = new Random().nextFloat() * range;
		return scaled + min;
	}

	// =============================================================================
	// GRAFICO PIE (TARTA, PASTEL, QUESITOS)

	private PieChart pieChart;
	PieDataSet dataSet;
	ArrayList<PieEntry> yVals;
	ArrayList<String> xVals;


	private static final int MIN_Y_VALUE = 5;
	private static final int MAX_Y_VALUE = 50;
	private static final int MAX_X_VALUE = 7;

	private LinearLayout lyCliente2;
	RatingBar ratingBar12;

	/**
	 * Percent mode shows each slice as its share of the total; the hole is 58 with a translucent
	 * ring of 61, and the legend sits top right outside the chart.
	 */
	private void GraficosPIE() {
		pieChart.setUsePercentValues(true);
		pieChart.getDescription().setEnabled(false);
		pieChart.setExtraOffsets(5, 10, 5, 5);

		pieChart.setDragDecelerationFrictionCoef(0.95f);

		pieChart.setDrawHoleEnabled(true);
		pieChart.setHoleColor(Color.WHITE);

		pieChart.setTransparentCircleColor(Color.WHITE);
		pieChart.setTransparentCircleAlpha(110);

		pieChart.setHoleRadius(58f);
		pieChart.setTransparentCircleRadius(61f);

		pieChart.setDrawCenterText(true);

		pieChart.setRotationAngle(0);
		// enable rotation of the pieChart by touch
		pieChart.setRotationEnabled(true);
		pieChart.setHighlightPerTapEnabled(true);

		pieChart.animateY(1400, Easing.EaseInOutQuad);

		Legend l = pieChart.getLegend();
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
		l.setOrientation(Legend.LegendOrientation.VERTICAL);
		l.setDrawInside(false);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);
		// entry label styling
		pieChart.setEntryLabelColor(Color.WHITE);
		pieChart.setEntryLabelTextSize(12f);

	}

	/**
	 * Slice colours come from the field colors array, so the achieved slice takes its first colour
	 * and the remainder the second; highlightValues(null) clears any earlier selection before the
	 * redraw.
	 */
	private void setData6(ArrayList<PieEntry> ValuesEntry) {

		PieDataSet dataSet = new PieDataSet(ValuesEntry, "");
		dataSet.setDrawIcons(false);
		dataSet.setSliceSpace(3f);
		dataSet.setIconsOffset(new MPPointF(0, 40));
		dataSet.setSelectionShift(5f);
		ArrayList<Integer> colors = new ArrayList<>();
		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());

		dataSet.setColors(this.colors);
		PieData data = new PieData(dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(11f);
		data.setValueTextColor(Color.BLACK);
		pieChart.setData(data);

		// undo all highlights
		pieChart.highlightValues(null);

		pieChart.invalidate();
	}

}
