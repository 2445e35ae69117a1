/*
 * Lists circulation delivery notes received through the Intent, either as a history of note
 * headers or as the lines of one note, depending on the "historico" extra. Each mode inflates its
 * own layout, sets its own adapter and long-click handler, and a long click returns the selected
 * item's keys to the caller with RESULT_OK and closes the screen. The exit button closes the
 * screen without returning data.
 */
package quaritix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import quaritix.adapters.DocRecoAdapter;
import quaritix.adapters.LinPedListAdapter;
import quaritix.beans.AlbCirCab;
import quaritix.beans.AlbCirLin;

@SuppressWarnings({"ResultOfMethodCallIgnored"})
public class FrmConsAlbCir extends Activity {
	
	DocRecoAdapter adapter;
	LinPedListAdapter adapterLin;
	
	
	// Chooses between the header history mode and the line listing mode; it is read from the
	// launching Intent's extras in onCreate.
	private boolean plHistorico=false;
	
	private ListView lvDoc;
	
	private Button btnSalir;
	private Button btninfo;
	private Button btnPlus;
	private TextView tvtitu;
	
    // Both lists are replaced in onCreate by the serializable extras, and only the one matching
    // the chosen mode is shown.
    private ArrayList<AlbCirCab> Lista_AlbCab= new ArrayList<>();
    private ArrayList<AlbCirLin> Lista_AlbLin= new ArrayList<>();
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        

        //cogemos el valor si es historico de las ventas o es de lineas
        plHistorico=getIntent().getExtras().getBoolean("historico");
        // The casts assume the caller put ArrayLists of the matching bean types under these keys.
        Lista_AlbCab = (ArrayList<AlbCirCab>) getIntent().getSerializableExtra("arraAlb");   //recibimos la lista
        Lista_AlbLin = (ArrayList<AlbCirLin>) getIntent().getSerializableExtra("arraAlbLin");   //recibimos la lista

        // The two modes use different layouts, so every findViewById below must match the layout
        // inflated in its own branch.
        if (plHistorico){
        	setContentView(R.layout.pantalla_docrecogidos);
        	lvDoc=(ListView)findViewById(R.id.listView1) ; 
        	tvtitu=(TextView)findViewById(R.id.textView26);
        	btnSalir=(Button)findViewById(R.id.btnSalir);
        	tvtitu.setText("Albaranes de circulacion");
        	setTitle("Historico albaranes de circulacion");
        	HistoricoAlbarares();
	    	lvDoc.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id)  { 
					// Reads the adapter back from the list so that the header values are looked up
					// at the long-pressed position.
					DocRecoAdapter adapter = (DocRecoAdapter) parent.getAdapter();
					
                	Intent iLlamada = new Intent();
                	iLlamada.putExtra("Codigo", adapter.getAbcCodigo(position));
                	iLlamada.putExtra("Ejercicio", adapter.getAbcEje(position));
                	iLlamada.putExtra("Terminal", adapter.getAbcTermi(position));
                	iLlamada.putExtra("Numero", adapter.getAbcNumero(position));
                	iLlamada.putExtra("Abierta", adapter.getAbcAbierta(position));
            		// A continuación, asignamos el código de actividad RESULT_OK 
            		setResult(android.app.Activity.RESULT_OK, iLlamada);
            		// Y finalizamos la actividad para que los datos sean enviados 
            		// a la actividad que se encuentra en primer plano.
            		finish();
                // The result has already been set and finish called, so the return value only
                // tells the list the long click was not consumed.
                return false;
			}
		});
        }else{
        	setContentView(R.layout.pantalla_lineaspedido);
        	lvDoc=(ListView)findViewById(R.id.lvlineasPed) ; 
        	btnPlus=(Button)findViewById(R.id.btnPlus) ; 
        	// The line layout is shared with another screen; its add and info buttons are hidden
        	// here because this listing only allows selection.
        	btnPlus.setVisibility(View.GONE);
        	btninfo=(Button)findViewById(R.id.btninfo);
        	btninfo.setVisibility(View.GONE);
        	btnSalir=(Button)findViewById(R.id.btnSalir);

        	setTitle("Lineas Albaran");
        	LineasAlbaran(); 
	    	// In line mode the caller receives only the article and presentation of the
	    	// long-pressed line.
	    	lvDoc.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id)  { 
					LinPedListAdapter adapter = (LinPedListAdapter) parent.getAdapter();
					
                	Intent iLlamada = new Intent();
                	iLlamada.putExtra("ARTI", adapter.getAblArt(position));
                	iLlamada.putExtra("PRES", adapter.getAblPrese(position));
                	
            		// A continuación, asignamos el código de actividad RESULT_OK 
            		setResult(android.app.Activity.RESULT_OK, iLlamada);
            		// Y finalizamos la actividad para que los datos sean enviados 
            		// a la actividad que se encuentra en primer plano.
            		finish();
                return false;
			}
		});

        }
		
        // Exit ends the screen with RESULT_CANCELED, so the caller gets no extras.
        btnSalir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish(); 
        		setResult(android.app.Activity.RESULT_CANCELED);
				
			}
		});

    }
    
    
    private void HistoricoAlbarares() {
            // The third argument is passed as true, which this history listing depends on for how
            // DocRecoAdapter shows the headers.
            adapter = new DocRecoAdapter(this, Lista_AlbCab, true);
            lvDoc.setAdapter(adapter);


    }
    
    
	private void LineasAlbaran() {
    	// Uses a local adapter rather than the field, and the long-click handler gets it back from
    	// the ListView.
    	LinPedListAdapter adapter = new LinPedListAdapter(this,Lista_AlbLin);
    	lvDoc.setAdapter(adapter);

    	
    }
    
}
