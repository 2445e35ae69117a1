/*
 * Shows one checkbox bound to the boolean "DocAbi" in the "parametros" preferences, defaulting to
 * false, and saves every change at once.
 */
package quaritix.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class FrmSettings extends Activity {
	private Button btnSalir;
	private CheckBox chkDoc;
	SharedPreferences prefe; 
	
	boolean lDocAbierto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_settings);

		chkDoc = (CheckBox) findViewById(R.id.chkdocu);
		btnSalir = (Button) findViewById(R.id.btnSalir);
		prefe = this.getSharedPreferences("parametros", MODE_PRIVATE);
		
		Eventos();
		// Eventos runs before CargarDatos, so loading a stored true fires the listener, which
		// writes the same value back.
		CargarDatos();
	}
	private void Eventos() {
	
	    chkDoc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				  // commit saves immediately, so the exit button needs no extra save step.
				  prefe.edit().putBoolean("DocAbi", chkDoc.isChecked()).commit();
			  }
		  });
			
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	private void CargarDatos() {

		lDocAbierto = prefe.getBoolean("DocAbi", false);
		
		if (lDocAbierto) {
			chkDoc.setChecked(true);
		}else{
			chkDoc.setChecked(false);
		}
	
	
	}
}
