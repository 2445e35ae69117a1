package quaritix.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import quaritix.WeService.WSComprobarExiPed;
import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorTmpInv;
import quaritix.beans.Agente;
import quaritix.beans.Articulo;
import quaritix.beans.EEOportunidades;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosLin;
import quaritix.uti.ArtiDialogFragment;
import quaritix.uti.DialogoBarras;
import quaritix.uti.DialogoEAN;
import quaritix.uti.FinDialogoFragment;

public class FrmLineas extends Fragment implements ArtiDialogFragment.onSubmitListener, FinDialogoFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoBarras.onSubmitListener, WSComprobarExiPed.AsyncResponse {
  private SQLiteDatabase db;

  ArtiDialogFragment ArtiDialogo;
  AutoCompleteTextView etArticulo;
  EditText etPrese;
  private Dialog customDialog, ReservasDialgo;


  private GestorTmpInv gestorTMPINV;
  private int piDE, piFoco, piCanCata;
  private String pcCli, pcCodArt, pcPrese,
          pcshDelegacion,   pcshEmpresa, pcShURL;
  private boolean plResul, plPulsaOK, plShVentaCata, plPulCatalo,
          plYaAvisoArt;
  private static String pcPASS;
  private GestorBD myBDAdapter;
  private General oGeneral;
  private Articulo oArticulo;
  private Agente oAgente;
  private Handler handler;

  private ProgressDialog progress;
  PintarListener mCallback;
  private ArrayList<EEOportunidades> Lista_DN, Lista_NT, Lista_OP;

  // Activamos WS
  private boolean plContinuaWS;
  private static int piShEjer;
  private static String pcShPedido;

  ActivityResultLauncher<Intent> ReturnNoti;

  private class Hilo extends AsyncTask<String, Integer, Integer> {
    @Override
    protected void onPreExecute() {

      //Lanzamos mensaje de progreso
      progress.setTitle("leyendo informaciï¿½n....");
      progress.setMessage("Por favor espere.......");
      progress.setCancelable(false);
      progress.setIndeterminate(true);
      progress.show();
    }

    // Codigo a ejecutar
    @Override
    protected Integer doInBackground(String... params) {
      DialogoLinCata("", "", 0, 0, piCanCata);

      return null;
    }

    @Override
    protected void onPostExecute(Integer Var) {
    }
  }




  public void DialogoAvisoRiesgo(String nameLomp, String mensaje1, String mensaje2, boolean KeyCancel, int piTipo) {

    /////////////Dialogo comun en toda la app////////////////////////
    if (customDialog != null) {
      customDialog.dismiss();
    }


    try {
      if (KeyCancel) {
        handler = new Handler(new Handler.Callback() {
          @Override
          public boolean handleMessage(Message msg) {
            throw new RuntimeException();
          }
        });
      }
      customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
      customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      customDialog.setCancelable(false);

      customDialog.setContentView(R.layout.dialogo_comun);
      TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);


      tvTitulo.setText(nameLomp);
      TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);


      tvMsj1.setText(mensaje1);
      TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);

      tvMsj2.setText(mensaje2);
      LinearLayout lyBtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
      LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
      LinearLayout lyClave = (LinearLayout) customDialog.findViewById(R.id.lyClave);
      EditText etClave = (EditText) customDialog.findViewById(R.id.etClave);
      tvMsj1.setText(mensaje1);
      if (KeyCancel == false) {
        lyBtYN.setVisibility(View.GONE);
        lyBtAcep.setVisibility(View.VISIBLE);

      } else {
        lyBtYN.setVisibility(View.VISIBLE);
        lyBtAcep.setVisibility(View.GONE);
      }
      if (piTipo==4) {
        ((Button) customDialog.findViewById(R.id.btSi)).setVisibility(View.GONE);
        lyClave.setVisibility(View.VISIBLE);
      } else {
        ((Button) customDialog.findViewById(R.id.btSi)).setVisibility(View.VISIBLE);
      }

      etClave.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          String plcClave = etClave.getText().toString();
          String pcClaveGene;
          if (oGeneral==null) {
            pcClaveGene = pcPASS;
          } else {
            pcClaveGene = oGeneral.getcVar2();
            if (pcClaveGene.length() > 5)
              pcClaveGene = pcClaveGene.substring(0, 5);
            if (pcClaveGene.trim().equals(""))
              pcClaveGene = pcPASS;
          }

          if (plcClave.trim().equals(pcClaveGene) || plcClave.trim().equals("81318")) {
            ((Button) customDialog.findViewById(R.id.btSi)).setVisibility(View.VISIBLE);
          } else {
            ((Button) customDialog.findViewById(R.id.btSi)).setVisibility(View.GONE);
          }


        }

        @Override
        public void afterTextChanged(Editable s) {}
      });



      ((Button) customDialog.findViewById(R.id.btNo))
              .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  plResul = false;
                  handler.sendMessage(handler.obtainMessage());
                  customDialog.dismiss();
                }

              });

      ((Button) customDialog.findViewById(R.id.btSi))
              .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  plResul = true;
                  handler.sendMessage(handler.obtainMessage());
                  customDialog.dismiss();
                }

              });
      ((Button) customDialog.findViewById(R.id.btAceptar))
              .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                  customDialog.dismiss();
                  PonerFoco();
                }

              });


      customDialog.show();
      if (KeyCancel) {
        try {
          Looper.loop();
        } catch (RuntimeException e) {
          customDialog.dismiss();
        }
      }
    } catch (Exception ex) {
      customDialog.dismiss();
    }

  }


  public void DialogoReservas(String nameLomp, String mensaje1, String mensaje2, boolean KeyCancel) {

    if (ReservasDialgo != null) {
      ReservasDialgo.dismiss();
    }


    try {
      if (KeyCancel) {
        handler = new Handler(new Handler.Callback() {
          @Override
          public boolean handleMessage(Message msg) {
            throw new RuntimeException();
          }
        });
      }
      ReservasDialgo = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
      ReservasDialgo.requestWindowFeature(Window.FEATURE_NO_TITLE);
      ReservasDialgo.setCancelable(false);

      ReservasDialgo.setContentView(R.layout.dialogo_comun);
      TextView tvTitulo = (TextView) ReservasDialgo.findViewById(R.id.tvTitulo);


      tvTitulo.setText(nameLomp);
      TextView tvMsj1 = (TextView) ReservasDialgo.findViewById(R.id.tvMsj1);


      tvMsj1.setText(mensaje1);
      TextView tvMsj2 = (TextView) ReservasDialgo.findViewById(R.id.tvMsj2);

      tvMsj2.setText(mensaje2);
      LinearLayout lyBtYN = (LinearLayout) ReservasDialgo.findViewById(R.id.lyBtYN);
      LinearLayout lyBtAcep = (LinearLayout) ReservasDialgo.findViewById(R.id.lyBtAcep);
      tvMsj1.setText(mensaje1);
      if (KeyCancel == false) {
        lyBtYN.setVisibility(View.GONE);
        lyBtAcep.setVisibility(View.VISIBLE);

      } else {
        lyBtYN.setVisibility(View.VISIBLE);
        lyBtAcep.setVisibility(View.GONE);
      }


      ((Button) ReservasDialgo.findViewById(R.id.btNo))
              .setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int i, KeyEvent ev) {
                  return true;
                }
              });
      ((Button) ReservasDialgo.findViewById(R.id.btSi))
              .setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int i, KeyEvent ev) {
                  return true;
                }
              });

      ((Button) ReservasDialgo.findViewById(R.id.btNo))
              .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  try {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                    ReservasDialgo.dismiss();
                  } catch (Exception ex) {
                    Toast.makeText(v.getContext(), "btNo  " + ex.getMessage(), Toast.LENGTH_LONG).show();
                  }

                }

              });

      ((Button) ReservasDialgo.findViewById(R.id.btSi))
              .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  try {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    ReservasDialgo.dismiss();
                  } catch (Exception ex2) {
                    Toast.makeText(v.getContext(), "btSi  " + ex2.getMessage(), Toast.LENGTH_LONG).show();
                  }
                }

              });
      ((Button) ReservasDialgo.findViewById(R.id.btAceptar))
              .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                  ReservasDialgo.dismiss();

                  PonerFoco();
                }

              });


      ReservasDialgo.show();
      if (KeyCancel) {
        try {
          Looper.loop();
        } catch (RuntimeException e) {
          ReservasDialgo.dismiss();

        }

      }
    } catch (Exception ex) {
      ReservasDialgo.dismiss();
    }

  }


  public boolean AbrirBD() {
    try {
      // ---abre o crea la base de datos ---
      myBDAdapter = new GestorBD(this.getActivity());
      db = myBDAdapter.getWritableDatabase();
      return true;
    } catch (Exception e) {
      Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
      return false;
    }
  }

  private void CerrarActivity(String pcMensaj) {
    Aviso("", pcMensaj);
    this.getActivity().finish();
  }

  private void PonerFoco() {
    switch (piFoco) {
      case 1:
        etArticulo.requestFocus();
        break;
      case 2:
        etPrese.requestFocus();
        break;
      default:
        etArticulo.requestFocus();
    }
  }

  private String fFormataImp(Float pVal, int pcCuantosEntero, int pcCuantosDecimal) {
    Float vImp;

    String vcRes = "", vcPrueba, vcEntero, vcDecimales;
    int piEntero, piSigno;

    // Formatamos importe
    piSigno = 0;

    if (pVal < 0) {
      vImp = 0 - pVal;
      piSigno = 1;
    } else
      vImp = pVal;
    // Formatemos Importe para que sea como se tiene que recibir
    piEntero = vImp.intValue();

    vcPrueba = "%7d";
    vcPrueba = String.format(Locale.getDefault(), vcPrueba, piEntero);

    vcEntero = MdShared.RPAD(vcPrueba, 7);
    vcEntero = vcEntero.substring(0, pcCuantosEntero).trim();
    vcEntero = MdShared.LPAD(vcEntero, pcCuantosEntero);

    Float vRestoEntero = vImp - piEntero;
    vcDecimales = String.format(Locale.getDefault(), "%.5f", vRestoEntero);
    vcDecimales = MdShared.RPAD(vcDecimales.substring(2, vcDecimales.length()), 5).substring(0, pcCuantosDecimal);
    if (pcCuantosDecimal != 0)
      vcRes = vcEntero + "," + vcDecimales;
    else
      vcRes = vcEntero;

    if (piSigno == 1)
      vcRes = vcRes + "-";
    else
      vcRes = vcRes + " ";

    return vcRes;
  }


  private void ClaveFecha() {
    String vcFecha;
    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
    Date vFecha = new Date();

    vcFecha = df.format(vFecha);

    pcPASS = vcFecha.substring(1, 2) + vcFecha.substring(0, 1) + vcFecha.substring(3, 4) + vcFecha.substring(8, 9) + vcFecha.substring(4, 5);
  }

  private String AlbCirAbierto(){
    // Comprobamos si hay albaran circuitos abierto
    Cursor columnas;
    String pcIdAbC = "";
    try{
      columnas = db.rawQuery("SELECT AlbCirCab.fcAbcCod, AlbCirCab.fcAbcFecha FROM AlbCirCab WHERE AlbCirCab.fcAbcAbierta = '1'", null);
      if (columnas.moveToFirst()) {
        pcIdAbC = columnas.getString(0);
      }
      columnas.close();
    } catch (Exception ex) {
      Toast.makeText(getActivity(),"AlbCirAbierto()" + ex.getMessage(),Toast.LENGTH_LONG).show();
    }
    return pcIdAbC;
  }

  private void PulsaOK() {
    try {
      if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
        pcCodArt = etArticulo.getText().toString();
        pcPrese = etPrese.getText().toString();
        plPulsaOK = true;
        if (TestArticulo()) {
          PintaArticulo();

          ComprobarArt(pcShPedido, pcCodArt, StringToInteger(pcPrese), "", "", 0, 0);
        } else
          Limpia();
      } else {
        if (etArticulo.getText().toString().trim().length() > 7) {
          LeidoScan(etArticulo.getText().toString().trim());
        } else {
          DialogoAviso("", "Articulo inexistente", "", false);
          Limpia();
        }
      }
    } catch (Exception ex) {
      Toast.makeText(getActivity(), "PulsaOK()  " + ex.getMessage(), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void setOnSubmitListener(String accion, PedidosLin lin, boolean olvidas, boolean otro) {
    // Aviso de valor con el que se ha cerrado a dialogo
    try {
      boolean plResul;
      plYaAvisoArt = true;
      if (plPulCatalo) {
        gestorTMPINV.BorrarArt(oArticulo.getCodigo(), oArticulo.getPrese());
      }
      if (accion.trim().equals("Grabar")) {
        db.execSQL("DELETE FROM TmpNewArt");
        plResul = NuevaLinea(lin, olvidas, otro);
        if (plResul) {
          // Pintamos pedido
          mCallback.PintamosLinea(88, db);
        } else {
          Aviso("", "Error grabando linea");
        }
        ArtiDialogo.dismiss();
      } else {
        db.execSQL("DELETE FROM TmpNewArt");
        if (accion.trim().equals("ReGrabar")) {
          plResul = RegrabaLinea(lin);
          if (plResul) {
            // Pintamos pedido
            mCallback.PintamosLinea(999, db);
          } else {
            Aviso("", "Error grabando linea");
          }
        }
        ArtiDialogo.dismiss();
      }

      Cancelar();
      if (accion.trim().equals("ReGrabar")) {
        mCallback.MoveraSRCD();
      }
      else {
        etArticulo.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      }

      if (plShVentaCata) {
        consultaCatalogo();
      }

      ArtiDialogo.dismiss();
      if (plPulCatalo) {
        boolean plHayBD = gestorTMPINV.Hay();
        if (plHayBD) {
          // Siguiente articulo pendiente del catalogo
          Cursor c = db.rawQuery("SELECT INVArt, INVPress, INVCan FROM TmpInv", null);
          if (c.moveToFirst()) {
            piCanCata = 1;
            pcCodArt = c.getString(0);
            pcPrese = String.valueOf(c.getInt(1));
            piCanCata = c.getInt(2);
            boolean plOk = leeArt(pcCodArt, pcPrese);
            if (plOk) {
              boolean plTest = TestArticulo();
              if (plTest) {
                new FrmLineas.Hilo().execute();
              } else
                Limpia();
            } else
              Limpia();
          }
          c.close();
        } else {
          progress.dismiss();
          plPulCatalo = false;
          Limpia();
        }
      }
      if (plContinuaWS) {
        plContinuaWS = false;
        Intent myIntent = new Intent(getActivity(), FrmNotificaciones.class);

        myIntent.putExtra("pcShURL", pcShURL);
        myIntent.putExtra("pcPantalla", "FrmLineas2");
        myIntent.putExtra("pcCliente", pcCli);
        myIntent.putExtra("piEmpresa", Integer.parseInt(pcshEmpresa));
        myIntent.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
        myIntent.putExtra("piEjercicio", piShEjer);
        myIntent.putExtra("piDE", piDE);
        myIntent.putExtra("piAge", oAgente.getCodigo());

        myIntent.putExtra("Lista_noti", Lista_OP);
        myIntent.putExtra("Lista_NT", Lista_NT);
        myIntent.putExtra("Lista_DN", Lista_DN);
        myIntent.putExtra("plAutomati", true);

        ReturnNoti.launch(myIntent);
      }

    } catch (Exception ex) {
      Toast.makeText(getActivity(), "setOnSubmitListener()  " + ex.getMessage(), Toast.LENGTH_LONG).show();
      ArtiDialogo.dismiss();
    }
  }

}
