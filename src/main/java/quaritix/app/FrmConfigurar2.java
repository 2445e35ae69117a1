/*
 * Shows a settings screen of boolean options, loads them from the "parametros" SharedPreferences
 * file, writes them back when the user confirms, and then copies the saved preferences XML into a
 * "CopiasParam" folder under the path returned by MdShared.RutaBD. The hosting context must
 * implement segunda; onAttach stores it, and the two buttons report back through it, cancel with
 * Volver and confirm with segundavista after grabar2. onCreateView loads the stored values before
 * eventos attaches the change listeners, so loading does not trigger the hint toasts. Each
 * listener shows a short positioned toast describing the new state, and the file-reception
 * checkbox also shows or hides the lyFichero panel.
 */
package quaritix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import quaritix.beans.MdShared;

@SuppressWarnings({"ResultOfMethodCallIgnored" })
public class FrmConfigurar2 extends Fragment {

	// Contract the host must fulfil: segundavista runs after the options have been saved, and
	// Volver runs when the user cancels without saving.
	public interface segunda{
		void segundavista();
		void Volver();
	}
	
	
	private RadioButton rbDescripcion;
	private RadioButton rbCodigo;
	private RadioButton rbFamilia;
	private CheckBox chkResumida;
	private CheckBox chkCatalogo;
	private CheckBox chkGPS;
	private CheckBox chkDoc;
	private CheckBox chktrzlista;
	private CheckBox chkGdrive;
	private CheckBox chkFirma;
	private CheckBox chkTieneWS;
	private CheckBox chkReciFich;
	private CheckBox chkAutoSinTRZ;
	private RadioButton rbPregunta;
	private RadioButton rbNopermite;
	private LinearLayout lyFichero;
	private Button btncancel;
	private Button btngrabar;

    // Approximate toast height in density-independent pixels, converted to real pixels in
    // showCheatSheet to decide whether the hint fits above the view.
    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;
    
	// Set in onAttach and used by both button handlers, so the buttons depend on the fragment
	// having been attached to a context implementing segunda.
	segunda mCallback;
	   
    @Override
    public void onConfigurationChanged(Configuration newConfig) {   
        super.onConfigurationChanged(newConfig);
    }
    public static FrmConfigurar2 newInstance() {
        return new FrmConfigurar2();
    }
     
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // An instanceof check guards the cast, so a host that does not implement segunda fails
            // here with a RuntimeException instead of later when a button is pressed.
            if (context instanceof segunda) {
                mCallback = (segunda) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " se debe implementar PintarListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            
        final View vistaDefinicion = inflater.inflate(R.layout.pantalla_configurar2, container, false);
        
        rbDescripcion = vistaDefinicion.findViewById(R.id.rbDescripcion);
        rbCodigo = vistaDefinicion.findViewById(R.id.rbCodigo);
        rbFamilia = vistaDefinicion.findViewById(R.id.rbFamilia);
        chkResumida = vistaDefinicion.findViewById(R.id.chkResumida);
        chkCatalogo = vistaDefinicion.findViewById(R.id.chkcatalogo);
        chkGPS = vistaDefinicion.findViewById(R.id.chkGPS);
        chkDoc = vistaDefinicion.findViewById(R.id.chkdocu);
        chktrzlista = vistaDefinicion.findViewById(R.id.chktrzlista);
        chkGdrive = vistaDefinicion.findViewById(R.id.chkCopDriv);
        chkFirma = vistaDefinicion.findViewById(R.id.chkFirma);
        chkReciFich = vistaDefinicion.findViewById(R.id.chkReciFich);
        chkAutoSinTRZ = vistaDefinicion.findViewById(R.id.chkAutoSinTRZ);
        chkTieneWS = vistaDefinicion.findViewById(R.id.chkTieneWS);
        rbPregunta = vistaDefinicion.findViewById(R.id.rbPregunta);
        rbNopermite = vistaDefinicion.findViewById(R.id.rbNopermite);
        
        lyFichero = vistaDefinicion.findViewById(R.id.lyFichero);
        // The panel starts hidden; cargarParametros2 then shows it again only if the stored
        // file-reception option is on.
        lyFichero.setVisibility(View.GONE);
        
        // Runs before eventos registers the listeners, so setting the stored values does not fire
        // any onCheckedChanged hint toasts.
        cargarParametros2();
        
        btncancel = (Button) vistaDefinicion.findViewById(R.id.btncancel);
        btncancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.Volver();

			}
		});
        
        btngrabar = (Button) vistaDefinicion.findViewById(R.id.btnok);
        btngrabar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				grabar2();
				mCallback.segundavista();

			}
		});
        
        // Listeners are attached only after the stored values are loaded, so from here on only
        // changes made by the user produce hints.
        eventos();
       
       
        return vistaDefinicion;
    }
    
    
    public void cargarParametros2(){
    	// Reads the same private "parametros" file that grabar2 writes, so each key name here must
    	// match the key used there.
    	SharedPreferences pref = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
    	rbDescripcion.setChecked(pref.getBoolean("descripcion", false));
    	rbCodigo.setChecked(pref.getBoolean("codigo", false));
    	rbFamilia.setChecked(pref.getBoolean("familia", false));
     	
    	// When no sort option was ever saved, all three read back false, and the code option is
    	// selected as the default so one radio button is always checked.
    	if (!rbDescripcion.isChecked() && !rbCodigo.isChecked() && !rbFamilia.isChecked()){
    		rbCodigo.setChecked(true);
    	}
    	
    	chkResumida.setChecked(pref.getBoolean("resumida", false));
    	// Default values differ per key: catalog, GPS and copy default to on when the key is
    	// missing, and the rest default to off.
    	chkCatalogo.setChecked(pref.getBoolean("catalogo", true));
    	chkGPS.setChecked(pref.getBoolean("sdGPS", true));
    	chkDoc.setChecked(pref.getBoolean("DocAbi", false));
    	chktrzlista.setChecked(pref.getBoolean("trzlista", false));

    	chkGdrive.setChecked(pref.getBoolean("GoogleDrive", true));
    	chkFirma.setChecked(pref.getBoolean("Firma", false));
    	
    	chkReciFich.setChecked(pref.getBoolean("ReciFich", false));
    	chkAutoSinTRZ.setChecked(pref.getBoolean("chkAutoSinTRZ", false));
    	chkTieneWS.setChecked(pref.getBoolean("tieneWS", false));
    	
    	// The question option defaults to checked and the no-permit option to unchecked when
    	// nothing has been saved yet.
    	rbPregunta.setChecked(pref.getBoolean("rbpregunta", true));
    	rbNopermite.setChecked(pref.getBoolean("rbnopermite", false));
    	
    	// Keeps the panel's visibility in step with the loaded checkbox state, because the change
    	// listener that normally does this is not attached yet.
    	if (chkReciFich.isChecked()){
            lyFichero.setVisibility(View.VISIBLE);
    	}else{
            lyFichero.setVisibility(View.GONE);
    	}
    }
    
    public void grabar2 (){
    	SharedPreferences pref = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
    	// commit writes synchronously, so the XML file is already up to date on disk when
    	// CopiarParmShared copies it on the next line; an asynchronous write could let the copy
    	// pick up the old values.
    	pref.edit().
    	putBoolean("descripcion", rbDescripcion.isChecked()).
    	putBoolean("codigo", rbCodigo.isChecked()).
    	putBoolean("familia", rbFamilia.isChecked()).
    	putBoolean("resumida", chkResumida.isChecked()).
    	putBoolean("catalogo", chkCatalogo.isChecked()).
    	putBoolean("sdGPS", chkGPS.isChecked()).
    	putBoolean("DocAbi", chkDoc.isChecked()).
    	putBoolean("trzlista", chktrzlista.isChecked()).
    	putBoolean("GoogleDrive", chkGdrive.isChecked()).
    	putBoolean("Firma", chkFirma.isChecked()).
    	putBoolean("ReciFich", chkReciFich.isChecked()).
    	putBoolean("chkAutoSinTRZ", chkAutoSinTRZ.isChecked()).
    	putBoolean("tieneWS", chkTieneWS.isChecked()).
    	putBoolean("rbpregunta", rbPregunta.isChecked()).
    	putBoolean("rbnopermite", rbNopermite.isChecked()).
        commit(); 
    		
    	// Backs up the freshly written preferences file to external storage after every save.
    	CopiarParmShared();
    	
    }
    
    
    // Resets the controls to a fixed state: description sort, every listed checkbox off and the
    // question option selected; nothing is written to preferences until grabar2 runs.
    public void limpiar() {
    	rbDescripcion.setChecked(true);
    	rbCodigo.setChecked(false);
    	rbFamilia.setChecked(false);
    	chkResumida.setChecked(false);
    	chkGPS.setChecked(false);
    	chkDoc.setChecked(false);
    	chktrzlista.setChecked(false);
    	chkGdrive.setChecked(false);
    	chkFirma.setChecked(false);
    	chkReciFich.setChecked(false);
    	chkAutoSinTRZ.setChecked(false);
    	chkTieneWS.setChecked(false);
    	rbPregunta.setChecked(true);
    	rbNopermite.setChecked(false);
    }
    
    
    // Shows text as a short toast centred horizontally on the view, above it or, when there is no
    // room, below it, and returns false without showing anything when the text is null or empty.
    public static boolean showCheatSheet(View view, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        // Screen position of the view's top-left corner, used both for the horizontal centre and
        // the vertical placement.
        final int[] screenPos = new int[2]; // origin is device display
        final Rect displayFrame = new Rect(); // includes decorations (e.g.
                                              // status bar)
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        final int viewCenterX = screenPos[0] + viewWidth / 2;
        // The horizontal offset is measured from the screen centre because the gravity is
        // CENTER_HORIZONTAL; for example, a view at x=100 with width 200 on a 1080-pixel screen
        // gives centre 200 and offset 200-540 = -340.
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        final int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS * context
                .getResources().getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // The toast goes below when the view's top is closer to the screen top than one toast
        // height; at density 2.0 the height is 96 px, so a view at y=50 gets the toast below it.
        final boolean showBelow = screenPos[1] < estimatedToastHeight;
        // Continuing the example with a frame top of 24 and a view height of 40, the below offset
        // is 50-24+40 = 66; the above case instead subtracts the toast height from the view's top.
        if (showBelow) {
            // Show below
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top
                            + viewHeight);
        } else {
            // Show above
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top
                            - estimatedToastHeight);
        }
        cheatSheet.show();
        return true;
    }
    
    
    // Each checkbox listener shows a hint for both the on and the off state, while the two radio
    // buttons show a hint only when they become selected.
    private void eventos (){
    	chkResumida.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					showCheatSheet(buttonView, "Busqueda por decripcion resumida");
				}else{
					showCheatSheet(buttonView, "Busqueda por decripcion completa");
				}
				
			}
		});
    	
    	chkCatalogo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					showCheatSheet(buttonView, "Ventas por catalogo");
				}else{
					showCheatSheet(buttonView, "Ventas por catalogo desactivadas");
				}
				
			}
		});
    	
    	chkGPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					showCheatSheet(buttonView, "Servicio de posicionamiento activado");
				}else{
					showCheatSheet(buttonView, "Servicio de posicionamiento desactivado");
				}
				
			}
		});
    	
    	chkDoc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					showCheatSheet(buttonView, "Permitir dejar documentos abiertos");
				}else{
					showCheatSheet(buttonView, "No permitir dejar documentos abiertos");
				}
				
			}
		});
    	
    	chktrzlista.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					showCheatSheet(buttonView, "Trazabilidad en una sola pantalla");
				}else{
					showCheatSheet(buttonView, "Trazabilidad en varias pantallas");
				}
				
			}
		});
    	
    	chkGdrive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					showCheatSheet(buttonView, "Realizar copias de trabajo");
				}else{
					showCheatSheet(buttonView, "No realizar copias de trabajo");
				}
				
			}
		});
    	
    	chkFirma.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					showCheatSheet(buttonView, "Firmar los documentos");
				}else{
					showCheatSheet(buttonView, "No Firmar los documentos");
				}
				
			}
		});
    	
    	chkReciFich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Besides the hint, this keeps lyFichero visible exactly while file reception is
				// enabled, matching what cargarParametros2 does on load.
				if (isChecked){
		        	lyFichero.setVisibility(View.VISIBLE);
					showCheatSheet(buttonView, "Comprobar si existen datos pendientes de actualizar");
				}else{
		        	lyFichero.setVisibility(View.GONE);
					showCheatSheet(buttonView, "No comprobar si existen datos pendientes de actualizar");
				}
				
			}
		});
    	
    	chkAutoSinTRZ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					showCheatSheet(buttonView, "Al finalizar un documento comprobar las referencias introducidas aunque no tengan trazabilidad");
				}else{
					showCheatSheet(buttonView, "No comprobar al final del documentos las referencias sin trazabilidad");
				}
				
			}
		});
    	
    	chkTieneWS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					showCheatSheet(buttonView, "Permitir conectar mediante webService");
				}else{
					showCheatSheet(buttonView, "No Permitir conectar mediante webService");
				}
				
			}
		});
    	
    	// Only the checked branch shows a hint, because switching radio buttons in a group also
    	// fires this listener with false for the one being deselected.
    	rbPregunta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					showCheatSheet(buttonView, "Pregunta si quiere recibir datos o no");
				}
			}
		});
    	
    	rbNopermite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					showCheatSheet(buttonView, "No permite continuar si no se reciben datos nuevos");
				}
	        	
				
			}
		});
    }
    
    
    // Copies the app's shared_prefs/parametros.xml byte for byte to a file named "parametros" in
    // the CopiasParam folder, reporting each failure with a toast.
    public void CopiarParmShared (){
            
            final Context context = getActivity();
            
            FileInputStream fis = null;
            
            FileOutputStream fos = null;
            boolean ok=false;
            
                
                // Builds the path directly from the app data directory, which relies on
                // SharedPreferences storing the "parametros" file as parametros.xml there.
                String d_file1 = context.getApplicationInfo().dataDir+"/shared_prefs/parametros.xml";
                File file1 = new File(d_file1);
                
                String carpeta = MdShared.RutaBD(context) + "CopiasParam/"; 
                String rutafich2 = carpeta + "parametros";
                File file2= new File (rutafich2);
                File folder = new File (carpeta);
                
                // An existing backup is deleted before copying; the folder is created only when
                // there is no previous backup, since an existing backup implies the folder exists.
                if (file2.exists()) {
                    file2.delete();
                }else{
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                }
                // ok becomes true only when the source opens, so a missing preferences file skips
                // the copy entirely.
                try {
                    fis = new FileInputStream(d_file1);
                    ok=true;
                } catch (FileNotFoundException e) {
                    
                    Toast.makeText(context, "Fichero origen no encontrado", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // If the destination cannot be opened, ok is cleared and the already opened source
                // stream is closed, so the copy block below never runs with a null output stream.
                try {
                    fos = new FileOutputStream(rutafich2);
                } catch (FileNotFoundException e) {
                    Toast.makeText(context, "directorio destino no encontrado", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    ok=false;
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Reaching here means both streams opened, which the finally block relies on when
                // it closes them without null checks.
                if (ok==true){
                 
                    // Copiamos el contenido del fichero en streams
                    try {

                            // Copies in 1 KB chunks; read returns -1 at end of file, which ends
                            // the loop, and a partial write failure leaves a truncated backup.
                            byte[] buffer = new byte[1024];
                            int l;
                            try {
                                    while ((l = fis.read(buffer)) > 0) {
                                            fos.write(buffer, 0, l);
                                    }
                                    
                                    
                                 
                            } catch (IOException e) {
                                Toast.makeText(context, "Error copiando", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                               
                            }
                    } finally {
                            // Each stream is closed in its own try so that a failure closing the
                            // input still lets the output be closed and flushed.
                            try {
                                    fis.close();
                            } catch (IOException e) {
                                Toast.makeText(context, "error al cerrar", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                            }
                            try {
                                    fos.close();
                            } catch (IOException e) {
                                Toast.makeText(context, "error al cerrar", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                            }
                    }
                }
}
    
    
}
