package quaritix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.dravalor.port.android.BluetoothPort;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.bbdd.GestorInventaTRZ;
import quaritix.bbdd.GestorTmpImpInv;
import quaritix.beans.Agente;
import quaritix.beans.General;
import quaritix.beans.MdShared;

public class FrmImpriEntInv extends Activity {
	//region Variables
	private SQLiteDatabase db;
	private GestorBD myBDAdapter = null;

	private GestorGeneral gestorGEN = null;
	private GestorAgente gestorAGE = null;
	private GestorInventaTRZ gestorINVENTATRZ = null;
	private GestorTmpImpInv gestorIMP = null;
	private General oGeneral;
	private Agente oAgente;

	private String pcShLicencia;

	private int piUSUCod;
	private int piUSUDes;
	private int piUSUTip;
	private int piUSUPre;
	private int piUSUDto;
	private int piUSUCan;
	private int piUSUImp;
	private int piUSUAgru;
	private int piUSULot;
	private int piUSUTipAgru;
	private boolean plUSUSepCod = false;

	private boolean plUSUSepTip = false;
	private boolean plUSUSepDes = false;
	private boolean plUSUSepLog = false;
	private boolean plUSUSepCan = false;
	private boolean plUSUSepPre = false;
	private boolean plUSUSepDto = false;
	private boolean plUSUSepImp = false;
	private boolean plUSUDto;
	private boolean plUSUImpPress = false;

	private float pdTOTAL;

	private String pcWTITU = "";
	private String[] pcWL = new String[50];
	private int[] piWLIN = new int[50];
	private int piXXCab;
	private int piXXLin;
	private int piXXPie;
	private int piXXPapel;
	private int piXXCorte;
	private int piXXLibre;
	private int[] piLinporPag = new int[50];
	private int piHuecoP = 0;
	private int piHuecoG = 0;

	private Dialog customDialog = null;
	private Handler handler = null;

	private String pcShEmisor;
	private boolean plSD;

	//endregion

	private static String pcIImp;
	private boolean CargaPIE2() {
		//Carga el pie con el total de la entrada
		try
		{
			String lcPie="";

			// The total line is written only when pcIImp is "1". Its type T is one of the footer
			// types counted by TestOcupa. A null pcIImp throws and the method returns false.
			if(pcIImp.trim().equals("1"))
			{
				lcPie="TOTAL ENTRADA INVENTARIO: "+MdShared.fFormataVer(pdTOTAL,2);
				gestorIMP.GrabaTmp("T",1,"s",lcPie,"","","","","","","","","","","","","",0.0F,0,0,"");
			}

			return true;
		}
		catch (Exception ex)
		{
			return false;

		}

	}

	private void CargaParamUSU()
	{
		try
		{
			// Widths and flags come from fixed positions in the agent's VAR and LIN strings. A
			// non-numeric digit reads as 0. A LIN shorter than 24 characters throws at the first
			// missing position, and every later field keeps its default.
			piUSUCod=StringToInteger(oAgente.getVAR().substring(37,39).trim());
			if (oAgente.getLIN().substring(2,3).equals("1"))
			{
				plUSUSepCod=true;
			}
			piUSUDes=StringToInteger(oAgente.getLIN().substring(3,5));
			String plUSUCoStr = oAgente.getLIN().substring(5,6);

			piUSUCan=StringToInteger(oAgente.getLIN().substring(6,7));
			piUSUTip=StringToInteger(oAgente.getLIN().substring(7,8));
			if (oAgente.getLIN().substring(8,9).equals("1"))
			{
				plUSUSepTip=true;
			}

			piUSUPre=StringToInteger(oAgente.getLIN().substring(9,10));
			piUSUDto=StringToInteger(oAgente.getLIN().substring(10,11));
			// This flag is inverted: a 0 here turns plUSUDto on, which shows the discount column.
			if (oAgente.getLIN().substring(11,12).equals("0"))
			{
				plUSUDto=true;
			}

			piUSUImp=StringToInteger(oAgente.getLIN().substring(12,13));
			piUSULot=StringToInteger(oAgente.getLIN().substring(13,14));
			piUSUAgru=StringToInteger(oAgente.getLIN().substring(14,15));
			int piUSUSta=StringToInteger(oAgente.getLIN().substring(17,19));

			if (oAgente.getLIN().substring(15,16).equals("1"))
			{
				plUSUSepDes=true;
			}

			if (oAgente.getLIN().substring(16,17).equals("1"))
			{
				plUSUSepLog=true;
			}
			if (oAgente.getLIN().substring(17,18).equals("1"))
			{
				plUSUSepCan=true;
			}
			if (oAgente.getLIN().substring(18,19).equals("1"))
			{
				plUSUSepPre=true;
			}
			if (oAgente.getLIN().substring(19,20).equals("1"))
			{
				plUSUSepDto=true;
			}
			if (oAgente.getLIN().substring(20,21).equals("1"))
			{
				plUSUImpPress=true;
			}
			piUSUTipAgru=StringToInteger(oAgente.getLIN().substring(22,23));

			String plUSUImpAgru = oAgente.getLIN().substring(23,24);
		}
		catch (Exception ex)
		{
			Toast.makeText(this, ""+ex.getMessage(), Toast.LENGTH_LONG).show();

		}

	}

	private void CargaParamLIN()
	{
		try
		{

			pcWL[0]="ARTICULO" +MdShared.Repite(" ",50);
			pcWL[1]=" ";
			pcWL[2]=MdShared.Repite(" ",50);

			pcWL[11]="";
			pcWL[3]="U.L";
			if(piUSUTipAgru==3)
				pcWL[3]="U.C";
			if(piUSUTipAgru==1)
				pcWL[3]="U.S";
			pcWL[12]="";

			pcWL[4]=" Cantidad" + MdShared.Repite(" ",50);

			pcWL[13]="";
			pcWL[5]="  ";
			pcWL[6]=" ";

			pcWL[7]="      " + MdShared.Repite(" ",50);

			pcWL[14]="";

			pcWL[8]="     " +MdShared.Repite(" ",50);
			pcWL[15]="";

			pcWL[9]="       " + MdShared.Repite(" ",50);

			pcWL[16]="";
			pcWL[10]="    " +MdShared.Repite(" ",50);

			if(pcShLicencia.trim().equals("PJL"))
			{
				pcWL[3]="Und";
				pcWL[4]=" Exis.   "+MdShared.Repite(" ",50);
			}

			piWLIN[0]=piUSUCod;
			if(plUSUImpPress)
			{
				// The code column grows by 4 when plUSUImpPress is on.
				piWLIN[0] = piWLIN[0] + 4;
			}


			if(plUSUSepCod)
			{
				piWLIN[1]=1;
			}

			piWLIN[2]=piUSUDes;
			piWLIN[3]=piUSUAgru;
			piWLIN[4]=piUSUCan;
			piWLIN[5]=piUSUTip;

			if(plUSUSepTip)
			{
				piWLIN[6]=1;
			}

			piWLIN[7]=piUSUPre;
			piWLIN[8]=piUSUDto;
			piWLIN[9]=piUSUImp;
			piWLIN[10]=piUSULot;

			// Separators pcWL[11] to pcWL[16] stay empty unless their flag is set.
			if(plUSUSepDes)
			{
				pcWL[11]=" ";
			}
			if(plUSUSepLog)
			{
				pcWL[12]=" ";
			}
			if(plUSUSepCan)
			{
				pcWL[13]=" ";
			}
			if(plUSUSepPre)
			{
				pcWL[14]=" ";

			}
			if(plUSUSepDto)
			{
				pcWL[15]=" ";
			}
			if(plUSUSepImp)
			{
				pcWL[16]=" ";
			}


			// Each column heading is cut from a label padded with 50 spaces. The unpadded labels
			// (U.L, U.C, U.S, Und and the two-space type label) limit piWLIN[3] to 3 and piWLIN[5]
			// to 2. A wider value throws, shows in the Toast and leaves pcWTITU partly built.
			pcWTITU=pcWL[0].substring(0,piWLIN[0]+piWLIN[1]+piWLIN[2]);

			pcWTITU=pcWTITU + pcWL[11] + pcWL[3].substring(0,piWLIN[3]);
			// The quantity width is integer digits, a separator, the decimals and one more.
			// piUSUCan 5 with 2 decimals gives 9 characters, exactly " Cantidad".
			pcWTITU=pcWTITU + pcWL[12] + pcWL[4].substring(0,piWLIN[4]+1+oGeneral.getDeciCan()+1);
			pcWTITU=pcWTITU + pcWL[13] + pcWL[5].substring(0,piWLIN[5]);
			pcWTITU=pcWTITU + pcWL[6] + pcWL[7].substring(0,piWLIN[7]+1+oGeneral.getDeciPre()) + pcWL[14];

			if(plUSUDto)
			{
				pcWTITU=pcWTITU + pcWL[8].substring(0,piWLIN[8]+1+oGeneral.getDeciDto()+1) + pcWL[15];
			}

			// The amount always has 2 decimals, so its width is piUSUImp+4; for example 6 gives
			// 10.
			pcWTITU=pcWTITU + pcWL[9].substring(0,piWLIN[9]+1+2+1);
			pcWTITU=pcWTITU + pcWL[16] + pcWL[10].substring(0,piWLIN[10]);

		}
		catch (Exception ex)
		{
			Toast.makeText(this, ""+ex.getMessage(), Toast.LENGTH_LONG).show();

		}

	}

	private void TestOcupa() {
		//Cuenta las lineas de cabecera, detalle y pie y calcula las lineas por pagina
		String lcImpTip = "";
		int liCont = 0;

		try
		{

			Cursor c = db.rawQuery("SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip", null);

			// The counters are only ever added to, so calling this method again doubles them.
			if (c.moveToFirst())
			{
				do
				{
					lcImpTip=c.getString(0);

					// Types C, D and F count as header, L as detail, and the letters below as
					// footer. Any other type is left out of the layout.
					if(lcImpTip.trim().equals("C") || lcImpTip.trim().equals("D") || lcImpTip.trim().equals("F"))
						this.piXXCab=this.piXXCab+1;

					if(lcImpTip.trim().equals("L"))
						this.piXXLin=this.piXXLin+1;

					if(lcImpTip.trim().equals("N") || lcImpTip.trim().equals("P") || lcImpTip.trim().equals("Q") || lcImpTip.trim().equals("R") || lcImpTip.trim().equals("S") || lcImpTip.trim().equals("T") || lcImpTip.trim().equals("U") || lcImpTip.trim().equals("V") || lcImpTip.trim().equals("X"))
						this.piXXPie=this.piXXPie+1;

				}

				while (c.moveToNext());
			}

			c.close();

			this.piXXCorte=6; //fin de linea + corte para espacio
			this.piXXLibre=1; //Para que deje aire

			this.piHuecoP=this.piXXPapel-this.piXXCab-this.piXXPie-this.piXXCorte;

			// Everything fits on one page when the space left after header, footer and the 6 cut
			// lines is larger than the detail lines plus one spare. Example: 60 paper lines, 5
			// header and 4 footer leave 45 free, so up to 43 detail lines print on a single page.
			if(this.piXXPapel-this.piXXCab-this.piXXPie-this.piXXCorte>this.piXXLin+this.piXXLibre) {
				//Todo en linea
				this.piLinporPag[0] = this.piXXLin + this.piXXLibre;
			}
			else {
				//No cabe todo en una pagina
				this.piHuecoG=this.piXXPapel-this.piXXCab-this.piXXCorte-3;
				int iTotLin = this.piXXLin + this.piXXLibre;
				// Full pages leave out the footer and keep 3 lines of margin. With 60 paper lines
				// and 5 header lines, piHuecoG is 60-5-6-3 = 46, so 101 lines (100 detail plus the
				// spare) give 2 full pages of 46 and a remainder of 9. If piHuecoG is 0, the
				// division throws, the empty catch swallows it and piLinporPag keeps its old
				// values.
				int iTotalPag = iTotLin / this.piHuecoG;
				if (iTotalPag < 1)
				{
					//se parte una pagina en dos con un corte intermedio
					this.piLinporPag[0] = this.piHuecoP;
					// This is less than one full page but more than a page with footer can hold.
					// The first page takes piHuecoP lines and the rest go on a second.
					this.piLinporPag[1] = (this.piXXLin + this.piXXLibre) - this.piHuecoP;
				}
				else
				{

					for (int liBuc = 0; liBuc < iTotalPag; liBuc++)
					{
						//paginas a tope
						this.piLinporPag[liBuc] = this.piHuecoG;
						liCont = liCont + 1;
					}

					// Resto para calcular lo que queda
					iTotalPag = (this.piXXLin + this.piXXLibre) % this.piHuecoG;
					// A remainder larger than the last page's free space is split into two
					// entries. piLinporPag holds at most 50 entries.
					if (iTotalPag > this.piHuecoP) {
						//split
						this.piLinporPag[liCont] = this.piHuecoP;
						this.piLinporPag[liCont + 1] = iTotalPag - this.piHuecoP;
					} else {
						//A tope
						this.piLinporPag[liCont] = iTotalPag;

					}
				}
			}
		}
		catch (Exception e) {

		}

	}

	private void CargaGestores()
	{
		//region "Carga gestores de BD"

		try
		{
			// All the managers share the db opened by AbrirBD, so AbrirBD must run first.
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorIMP = new GestorTmpImpInv(db);
			gestorINVENTATRZ = new GestorInventaTRZ(db);
		}
		catch (Exception ex)
		{
			Toast.makeText(getApplicationContext(),ex+"",Toast.LENGTH_SHORT).show();
		}
		//endregion
	}

	public boolean AbrirBD() {
		try
		{
			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		}

		catch (Exception ex)
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

	private boolean CargaGenerales() {
		// Leemos los datos generales
		try
		{
			oGeneral = gestorGEN.leeGeneral();
		}
		catch (Exception ex)
		{
			Toast.makeText(FrmImpriEntInv.this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		// A missing general record counts as failure, the same as an exception.
		return (oGeneral != null);

	}

	private boolean CargaAgente() {
		// leemos el agente o formulario
		try
		{
			// This needs oGeneral from CargaGenerales, because the agent code comes from it. The
			// agent's line count becomes piXXPapel, the page length used by TestOcupa.
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());

			if (oAgente != null)
			{
				this.piXXPapel=oAgente.getLinImp();
				return true;
			}
			else
				return false;

		}
		catch (Exception ex)
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	public void leeParametros() {
		// Obtiene los parametros

		SharedPreferences pref = getSharedPreferences("parametros", MODE_PRIVATE);
		pcShLicencia = pref.getString("licencia", "");
		pcShEmisor = pref.getString("emisor", "");

		plSD = pref.getBoolean("sdBD", false);

	}

	//region "Salida"

	OutputStream mmOutputStream;
	InputStream mmInputStream;
	BluetoothSocket mmSocket;

	// disconnect bluetooth printer
	private BluetoothPort bluetoothPort;

	private void Salida() {
		try
		{
			// The printer is disconnected first, and the output stream is flushed before it is
			// closed. The database is closed outside the try, so a stream error does not leave it
			// open.
			if (bluetoothPort!=null)
			{
				bluetoothPort.disconnect();
			}
			if (mmOutputStream!=null)
			{
				mmOutputStream.flush();
				mmOutputStream.close();
			}

			if(mmInputStream!=null)
			{
				mmInputStream.close();
			}

			if(mmSocket!=null)
			{
				mmSocket.close();
			}

		}
		catch (Exception ex)
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}

		if (db != null)
		{
			db.close();
		}
		// This needs AbrirBD to have run, since myBDAdapter has no null check.
		myBDAdapter.close();

		finish();
	}

	public void AvisoSale(String lcTitulo, String lcMsj1, String lcMsj2)
	{
		// Muestra un aviso con un botón de aceptar y cierra la pantalla
		customDialog = new Dialog(FrmImpriEntInv.this, R.style.Theme_Dialog_Translucent);
		//deshabilitamos el título por defecto
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//ponemos el contenido del cuadro de dialogo
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitulo.setText(lcTitulo);

		TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMsj1.setText(lcMsj1);

		TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMsj2.setText(lcMsj2);

		LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		tvMsj1.setText(lcMsj1);
		lyBtYN.setVisibility(View.GONE);
		lyBtAcep.setVisibility(View.VISIBLE);

		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);

		btAceptar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				customDialog.dismiss();
				Salida();
			}
		});

		customDialog.show();

		try
		{
			// This blocks in a nested loop until a RuntimeException ends it. Aceptar calls Salida,
			// which finishes the activity.
			Looper.loop();
		} catch (RuntimeException e2) {}

	}

	private int StringToInteger(String s){
		try{

			// Only NumberFormatException becomes 0. The comma is replaced by a dot, so "1,5"
			// becomes "1.5", which parseInt still rejects, and the result is 0.
			return Integer.parseInt(s.trim().replace(",", "."));

		}catch(NumberFormatException nfe){
			return 0;
		}
	}

	private String fFormataImp(Float nValor, int liEnt, int liDec)
	{
		// Controlado y las cantidades en negativo
		String lcValor = "";
		String lcNegativo = "";
		String lcEnt = "";
		String lcDec = "";
		int liValor = 0;
		Float liDecimales = 0f;
		String lcFormatoEntero = "%7d";

		// Tratamiento Negativo
		if(nValor < 0.0f) {
			nValor = 0 - nValor;
			lcNegativo = "1";
		}


		// Parte Entera
		liValor = nValor.intValue();
		lcValor = String.format(Locale.getDefault(), lcFormatoEntero, liValor);
		lcValor = MdShared.RPAD(lcValor, 7);
		lcEnt = lcValor.substring(0, liEnt).trim();

		// Completa los ceros de la parte entera
		lcEnt = MdShared.LPAD(lcEnt, liEnt);

		// Parte decimal
		liDecimales = nValor - liValor;
		// The fraction is printed with 5 decimals and its leading "0." or "0," is dropped. 12.345
		// gives "34500", and liDec 2 keeps "34". liDec must not exceed 5 and liEnt must not exceed
		// 7.
		lcValor = String.format(Locale.getDefault(), "%.5f",liDecimales);
		lcValor = MdShared.RPAD(lcValor.substring(2, lcValor.length()), 5);
		lcDec = lcValor.substring(0, liDec);

		if(lcNegativo.equals("1")) {
			// A negative value gets its sign after the decimals, as in "34-". With liDec 0 only
			// the integer part is returned, so the sign is lost.
			lcDec = lcDec.trim() + "-";
		}

		if(liDec != 0) {
			// En negativo esta posicionado el trim y luego le agrego -
			lcValor = lcEnt + "," + lcDec;
		}
		else {
			lcValor = lcEnt;
		}

		return lcValor;
	}

	//endregion

	//Método para los dialogos de aviso

	public void Aviso(String lcMsjAviso)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ERROR");
		builder.setMessage(lcMsjAviso);
		builder.setCancelable(false);

		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public static String getHoraActual() {
		Date ahora = new Date();
		SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		return formateador.format(ahora);
	}

	public static String getFechaActual()
	{
		Date ahora = new Date();
		SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		return formateador.format(ahora);
	}

	public void DialogoAviso(String lcTitulo, String lcMsj1, String lcMsj2, boolean llOpcion, boolean llEspera, boolean llSalida)
	{
		//Opcion indica que tiene botones de confirmación, sino solo muestra el botón aceptar

		if (llOpcion)
		{
			// Throwing here is what ends the nested Looper.loop() below. The No button posts a
			// message, the exception unwinds the loop and the catch lets DialogoAviso return, so
			// the caller waits until No is pressed.
			handler = new Handler(new Handler.Callback()
			{
				@Override
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});

		}

		customDialog = new Dialog(FrmImpriEntInv.this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//ponemos el contenido del cuadro de dialogo
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitulo.setText(lcTitulo);

		TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMsj1.setText(lcMsj1);

		TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMsj2.setText(lcMsj2);

		LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

		tvMsj1.setText(lcMsj1);
		lyBtAcep.setVisibility(View.VISIBLE);

		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		Button btno = (Button) customDialog.findViewById(R.id.btNo);
		Button btsi = (Button) customDialog.findViewById(R.id.btSi);

		if (!llOpcion)
		{
			btAceptar.setVisibility(View.VISIBLE);
			btno.setVisibility(View.GONE);
			btsi.setVisibility(View.GONE);

		}
		else
		{
			btAceptar.setVisibility(View.GONE);
			btno.setVisibility(View.VISIBLE);
			btsi.setVisibility(View.VISIBLE);

		}

		btno.setBackgroundResource(R.drawable.degradado_verde);
		btsi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);
		LinearLayout l01=(LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		l01.setBackgroundResource(R.drawable.degradado_verde);


		btno.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();
			}
		});

		btsi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				customDialog.dismiss();
				Salida();
			}
		});

		btAceptar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				customDialog.dismiss();

				if(llSalida) {

					Salida();
				}

			}
		});

		customDialog.show();

		if (llEspera)
		{
			try
			{
				// This runs a nested message loop and returns only when a RuntimeException escapes
				// it.
				Looper.loop();
			}
			catch(RuntimeException e2){}
		}

	}

}
