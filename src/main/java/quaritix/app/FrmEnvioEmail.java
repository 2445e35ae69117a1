/*
 * Shows a picture file whose path arrives in the "Imagen" extra, fills an email form for it and
 * hands the message, with the file attached, to an email app the user picks. onCreate stores the
 * path, binds the views and buttons, then calls Pantalla, which decodes the file into the preview
 * and fills the form only when the file exists. The send button builds the intent from the current
 * form text and then finishes the screen. A load error opens a modal dialog whose only button also
 * finishes it.
 */
package quaritix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class FrmEnvioEmail extends Activity {
// Variables generales

    private static String      pcImagen;
    private EditText           etReceptor,
                               etAsunto,
                               etMensaje;
    private LinearLayout       lyEmail;

    //objetos
    private ImageView          mImageView;
    private Button             btnEmail,
                               btnSalir;
    private Dialog             customDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    { super.onCreate(savedInstanceState);
      setContentView(R.layout.pantalla_envio_fotoemail);

      //Obtenemos datos de la anterior actividad
      Bundle extras = getIntent().getExtras();
      // Read before any view work, because both Pantalla and SendEmail build a File from this
      // path.
      pcImagen      = extras.getString("Imagen"); // path fichero
        //relacionamos objetos
        etReceptor = (EditText)findViewById(R.id.etreceptor);
        etAsunto   = (EditText)findViewById(R.id.etasunto);
        etMensaje  = (EditText)findViewById(R.id.etMensaje);
        lyEmail    = (LinearLayout)findViewById(R.id.lyEmail);
        mImageView = (ImageView)findViewById(R.id.imageView1);


      // Botones
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener()
        {// Deseas salir al menu
         @Override
         public void onClick(View v)
         { Salida();
         }
        });

        btnEmail = (Button) findViewById(R.id.btAceptar);
        btnEmail.setOnClickListener(new View.OnClickListener()
        {// Enviamos el email y salimos
         @Override
         public void onClick(View v)
         { SendEmail();
           // Runs right after SendEmail returns, so this screen is finished whether the chooser
           // opened or only the no-email-app toast was shown.
           Salida();
         }
        });

      Pantalla();
    } // onCreate

    private void Pantalla() {
	    //Si existe la imagen me la traigo
	    try {
            File file = new File(pcImagen);
            if (file.exists()) {
                // The whole file is decoded at full size; BitmapFactory returns null for data it
                // cannot decode, and the preview then stays empty.
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                mImageView.setImageBitmap(myBitmap);

                // Only reached for an existing file, so the form is made visible and filled only
                // when there is a picture to attach.
                EnviarEmail();
            }
        } catch (Exception e) {
            // The exception message is used for the title suffix and both message lines; closing
            // this dialog also finishes the screen.
            AvisoSale("Error cargando imagen" + e.getMessage(), e.getMessage(), e.getMessage());
        }
    }// Pantalla

    //---------------------------------------------
    // PARTE EMAIL
    //---------------------------------------------
    private void EnviarEmail()
    {
        lyEmail.setVisibility(View.VISIBLE);

        etReceptor.setText("");
        etAsunto.setText("Envio imagen cliente");
        etMensaje.setText("Imagen contenida en fichero adjunto.");
    } // EnviarEmail

    protected void SendEmail() {
            // EXTRA_EMAIL expects a String array, so the one address typed by the user is wrapped
            // in a one-element array.
            String [] lcDestino = {etReceptor.getText().toString()};
            Intent intent       = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
            // Lets the app picked in the chooser read the content URI attached below without its
            // own access to the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Email apps are matched on this MIME type; Intent.setType also clears any data URI
            // set earlier, such as the mailto given to the constructor.
            intent.setType("message/rfc822");

            intent.putExtra(android.content.Intent.EXTRA_EMAIL  , lcDestino);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
            intent.putExtra(android.content.Intent.EXTRA_TEXT   , etMensaje.getText().toString());

	        // The authority must match a FileProvider declared by the app, and the file must lie
	        // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
	        Uri contentUri = FileProvider.getUriForFile(this, "quaritix.app.provider", new File(pcImagen));
	        intent.putExtra(Intent.EXTRA_STREAM, contentUri);


            // ActivityNotFoundException is raised when nothing can handle the chooser; only a
            // toast is shown.
            try
            { startActivity(Intent.createChooser(intent, "Seleccione gestor email ..."));
            }
            catch(ActivityNotFoundException ex)
            { Toast.makeText(this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
            }
        } // SendEmail


    //-------------------------------------------------------
    // Rutinas genericas
    //-------------------------------------------------------
    //SALIR
    private void Salida()
    { finish();
    } // Salida

    public void AvisoSale(String pcTitulo, String pcMsj1, String pcMsj2)
    { customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or a touch outside does nothing and the accept button is the
        // only way out.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitulo = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText(pcTitulo);

        TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(pcMsj1);

        TextView tvMsj2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMsj2.setText(pcMsj2);

        LinearLayout lyBtYN   = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMsj1.setText(pcMsj1);

        // The shared dialog layout holds two button rows; hiding the yes/no row leaves the single
        // accept button.
        lyBtYN.setVisibility(View.GONE);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btAceptar2 = (Button) customDialog.findViewById(R.id.btAceptar);
        btAceptar2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { customDialog.dismiss();
              // Dismisses the dialog first and then finishes the activity, so a load error always
              // ends this screen.
              Salida();
            }
        });

        customDialog.show();
    } // AvisoSale
}  // FrmEnvioEmail
