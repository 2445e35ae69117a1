/*
 * Provides a dialog for moving an item to a new position in a visit order. The caller sets
 * pcNomFis, piOldOrd, piInd and piUltimo before the dialog is shown, because onCreate reads them
 * once. The "first" and "last" buttons only fill the new-position box. Yes reports piInd, "YES"
 * and the typed number through finDialogo, and Cancel reports "CANCELAR" and 0. AvisoYN and
 * AvisoVOLVER block their caller inside a nested message loop until a button is pressed, and
 * AvisoYN then returns the answer.
 */
package quaritix.uti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import quaritix.app.R;

public class DialogoOrdVisita extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * Receives the result from the Yes and Cancel buttons; it must be non-null, since neither
     * click checks it.
     */
    public myOnClickListener myListener;
    
    /**
     * Context for the alerts and dialogs built here; getActivity returns it.
     */
    public Activity c;
    public Dialog customDialog = null;

    private TextView lblNom;
    private EditText etOrden;
    private EditText etNueOrd;
    public Button btYes;
    public Button btCancelar;
    public Button btPrimero;
    public Button btUltimo;
    private String pcResp = ""; 
    /**
     * Written by AvisoYN's button callbacks before the message that ends the nested loop is sent,
     * so the return value reflects the button pressed.
     */
    public boolean plResul;
    
    public String pcNomFis;
    /**
     * Passed back unchanged as the first argument of finDialogo so the caller knows which item the
     * answer is for.
     */
    public int piInd;
    /**
     * Zero-based: a value of 4 is shown to the user as position 5.
     */
    public int piOldOrd;
    public int piNewOrd;
    /**
     * Filled into the new-position box by the "last" button.
     */
    public int piUltimo;
    
    public boolean plModEfe;

    
    public DialogoOrdVisita(Activity a, myOnClickListener listener) {
        super(a);
        c = a;
        myListener = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogo_ordenvisita);
        lblNom = (TextView) findViewById(R.id.tvcambiar);
        etOrden = (EditText) findViewById(R.id.editText3);
        etNueOrd = (EditText) findViewById(R.id.editText4);
        btYes = (Button) findViewById(R.id.btSi);
       
        btCancelar = (Button) findViewById(R.id.btCancelar);
        btPrimero = (Button) findViewById(R.id.btprimero);
        btUltimo = (Button) findViewById(R.id.btultimo);

       	btPrimero.setOnClickListener(this);
       	btUltimo.setOnClickListener(this);
        btYes.setOnClickListener(this);
        btCancelar.setOnClickListener(this);
          
		// Opens with the soft keyboard showing, ready for the new position.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		etOrden.setText(String.valueOf(piOldOrd+1));
		lblNom.setText(pcNomFis);
		// The current position is display-only; only etNueOrd is meant to be edited.
		etOrden.setEnabled(false);
		etNueOrd.requestFocus();
    }

	public void Aviso(String pcTxt) {
		pcResp = "";
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		
		builder.setTitle("Teradroid (Ejemplo Soft)");
		builder.setMessage(pcTxt);
		builder.setCancelable(false);
		
		builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				pcResp = "";
				dialog.cancel();
				dialog.dismiss();
			}
		});
        AlertDialog alertEMI = builder.create();
        alertEMI.show();		
	}

    private Context getActivity() {
		return c;
	}
    
    /**
     * Returns only after Yes or No is pressed, which requires a thread whose Looper runs this
     * dialog, since the Handler binds to the calling thread's Looper. The result comes from
     * plResul, set just before the message is sent.
     */
    public boolean AvisoYN(String pcTit, String pcMsj, final Context context) {
    	
    	// Al pulsar un boton se lanza la excepcion que corta el Looper.loop() de abajo
    	final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        });
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(c);
    	builder.setTitle(pcTit); 
    	builder.setMessage(pcMsj); 
    	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			plResul = true;
    			handler.sendMessage(handler.obtainMessage());
    		}
    	}); 
    	builder.setNegativeButton("No", new DialogInterface.OnClickListener() { 
    		public void onClick(DialogInterface dialog, int which) {
    			plResul = false;
    			handler.sendMessage(handler.obtainMessage()); 
    		}
    	});
    	builder.show(); 
    		
    	try	{	
   			// Runs the thread's messages from here, so the dialog keeps working while this method
   			// waits. The RuntimeException from handleMessage is caught below, which returns
   			// control to this method.
   			Looper.loop();
    		} catch (RuntimeException e2) {} 
    		 
    	return plResul; 
    } 
    
    
    /**
     * Shows the shared dialogo_comun layout with the yes/no row hidden and only the Aceptar row
     * visible. Back cannot close it, and the call returns only after Aceptar is pressed.
     */
    public void AvisoVOLVER(String pcCab1, String pcTit, String pcMsj, String pcAcc) {
		
		customDialog = new Dialog(c, R.style.Theme_Dialog_Translucent);

		//deshabilitamos el titulo por defecto
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setCancelable(false); 
        
        //establecemos el contenido de nuestro dialog
        customDialog.setContentView(R.layout.dialogo_comun);
        
        final Button bcoAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		
		final TextView lbcab = (TextView) customDialog.findViewById(R.id.tvTitulo);
		final TextView lbst1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
		final TextView lbst2 = (TextView) customDialog.findViewById(R.id.tvMsj2);

		LinearLayout lyYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lyAceptar = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		
		lbcab.setText(pcCab1);
		lbst1.setText(pcTit);
		lbst2.setText(pcMsj);
		lbst1.setText(pcTit);
		
		lyYN.setVisibility(View.GONE);
		lyAceptar.setVisibility(View.VISIBLE);
		
		// Al pulsar Aceptar se lanza la excepcion que corta el Looper.loop() de abajo
		final Handler handlerVolver = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		});
		
		bcoAceptar.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View btsalida) {
					// The dialog is dismissed before the message is queued, so it is already
					// closing when the nested loop below ends.
					customDialog.dismiss();
					handlerVolver.sendMessage(handlerVolver.obtainMessage());
					
					if (pcAcc.trim().equals("etPagado")) {
					} else {
						if (pcAcc.trim().equals("etEfectivo")) {
						}
					}
			    }
		});            
		customDialog.show();
		
		try {
			// The button dismisses the dialog and posts a message whose exception ends this loop.
			Looper.loop();
		} catch (RuntimeException e2) {
			
		}	
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSi:
			if (etNueOrd.getText().toString().trim().equals("")) {
				Aviso("No existe Nueva posicion");
			} else {
				// The number is passed on as typed, with no check against 1..piUltimo. Text that
				// is not an integer, such as "1a", throws NumberFormatException here.
				piNewOrd = Integer.parseInt(etNueOrd.getText().toString().trim());
				myListener.finDialogo(piInd, "YES", piNewOrd);
				dismiss();
			}
			break;
		case R.id.btCancelar:
			myListener.finDialogo(piInd, "CANCELAR", 0);
			dismiss();
			break;
       case R.id.btprimero:
    	   // Only fills the box; nothing is reported until Yes is pressed.
    	   etNueOrd.setText(String.valueOf(1));
           break;
       case R.id.btultimo:
    	   etNueOrd.setText(String.valueOf(piUltimo));
           break;
		default:
			dismiss();
			break;
		}

	}

	/**
	 * b is "YES" or "CANCELAR"; pnRev carries the new position for "YES" and 0 for "CANCELAR".
	 */
	public interface myOnClickListener {
	    void finDialogo(int buttonInd, String b, int pnRev);
	}

}
