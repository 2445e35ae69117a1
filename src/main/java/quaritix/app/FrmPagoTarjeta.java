/*
 * Runs one card sale or refund through the EcoA10 SDK and returns the outcome to the activity that
 * launched it. onCreate reads TRANSACTION_TYPE, AMOUNT and, for refunds, AUTHORIZATION_CODE,
 * OPERATION_NUMBER and SALE_DATE from the intent, then starts the operation with this activity as
 * the Events.Transaction listener. The SDK then calls back: signature requests go to
 * SignatureActivity and the bitmap returns through onActivityResult, device and DCC messages are
 * shown, and completion or error ends the flow. On completion the tickets are written under the
 * EcoA10/Tickets folder of external storage, the SDK is terminated and the activity finishes with
 * RESULT_OK only for an accepted transaction. startingOrientation is kept across recreation so a
 * rotated screen is set back to the orientation the payment began in.
 */
package quaritix.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.lanranex.ecoa10.BitmapSerializable;
import com.lanranex.ecoa10.EcoA10;
import com.lanranex.ecoa10.Events;
import com.lanranex.ecoa10.TransactionRequestSignatureInformation;
import com.lanranex.ecoa10.TransactionResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Locale;

public class FrmPagoTarjeta extends Activity implements Events.Transaction {

    /**
     * Request codes
     */
    static final int REQUEST_SIGNATURE = 1;

    /**
     * Controles de la pantalla
     */
    LinearLayout lyperforming, lytransComplete, lytransError;
    private Button btnCancelar;

    /**
     * Preferencias y orientación
     */
    SharedPreferences sharedPreferences;
    String sharedPreferencesKey = "com.lanranex.ecoa10_gettingstarted_preferences";
    /**
     * Holds a Configuration orientation value, 1 for portrait and 2 for landscape;
     * onSaveInstanceState saves it and onCreate restores it.
     */
    int startingOrientation = 0;

    /**
     * Transacción con error
     */
    com.lanranex.ecoa10.Error transactionError;
    /**
     * Looked up only in onTransactionError, just before fillTransactionResultE writes into it.
     */
    TextView transactionErrorTextView;

    /**
     * Imagenes de la fase de transacción
     */
    ImageView transactionResultImageView;
    /**
     * Found in onCreate and later written from onTransactionDisplayMessage.
     */
    TextView deviceMessagesTextView;

    /**
     * Evento onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		/*
			Captuta la vista de interface de usuario.
			Crea el manejador de preferencias
		*/
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.pantalla_pagotarjeta);
            lyperforming = (LinearLayout) findViewById(R.id.lyperforming);
            lytransComplete = (LinearLayout) findViewById(R.id.lyTransaComplete);
            lytransError = (LinearLayout) findViewById(R.id.lyTransaError);
            btnCancelar = (Button) findViewById(R.id.btnCancelar);

            sharedPreferences = this.getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE);

            deviceMessagesTextView = (TextView) findViewById(R.id.deviceMessagesTextView);

            // Only a fresh start begins a transaction; after a recreation such as a rotation this
            // branch is skipped, so no second sale or refund is sent, and only the orientation is
            // restored.
            if (savedInstanceState == null) {
			/*
				Captura la orientación de inicio
			*/
                startingOrientation = getResources().getConfiguration().orientation;

                Intent thisIntent = getIntent();
                String transactionType = thisIntent.getStringExtra("TRANSACTION_TYPE");

                // A missing TRANSACTION_TYPE makes this string switch throw, and the outer catch
                // then finishes with RESULT_CANCELED; an unknown type just finishes.
                switch (transactionType) {
                    case "SALE":
                        // AMOUNT must be an integer string, since new BigInteger throws on a
                        // decimal, empty or null value, which also ends in the outer catch. A
                        // false return from sale is shown as incorrect parameters and the activity
                        // closes cancelled.
                        if (!EcoA10.sale(new BigInteger(thisIntent.getStringExtra("AMOUNT")), this)) {
                            Aviso("Unable to perform sale", "Incorrect parameters");
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                        break;
                    case "REFUND":
                        BigInteger amount = new BigInteger(thisIntent.getStringExtra("AMOUNT"));
                        String authorizationCode = thisIntent.getStringExtra("AUTHORIZATION_CODE");
                        String operationNumber = thisIntent.getStringExtra("OPERATION_NUMBER");

                        // SALE_DATE must be eight digits, day then month then four-digit year,
                        // with no separators; a parse failure throws ParseException into the outer
                        // catch.
                        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("ddMMyyyy", Locale.US);
                        java.util.Date saleDate = null;
                        saleDate = format.parse(thisIntent.getStringExtra("SALE_DATE"));
                        if (!EcoA10.refund(amount, operationNumber, authorizationCode, saleDate, this)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Unable to perform refund");
                            builder.setMessage("Incorrect parameters");
                            builder.setPositiveButton("OK", null);
                            builder.show();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                        break;
                    default:
                        finish();
                        break;
                }
            } else {
			/*
				Establece la orientación al valor guardado
			*/
                startingOrientation = savedInstanceState.getInt("STARTING_ORIENTATION", 4);
                // The orientation is forced only when the current one differs from the starting
                // one. Value 1 maps to portrait and 2 to landscape; the default of 4, used when
                // the key is missing, or any other value falls to sensor-driven rotation.
                if (startingOrientation != getResources().getConfiguration().orientation) {
                    switch (startingOrientation) {
                        case 1:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                        case 2:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                        default:
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            break;
                    }
                }
            }

            btnCancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancel stops the SDK with terminate before finishing, as the close buttons
                    // and the completion path also do.
                    EcoA10.terminate();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        } catch (Exception ex) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Evento onSaveInstanceState
     *
     * @param savedInstanceState
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Uses the same key that onCreate reads back when the activity is recreated.
        savedInstanceState.putInt("STARTING_ORIENTATION", startingOrientation);
    }

    /**
     * Evento onTransactionRequestSignature
     *
     * @param info
     */
    @Override
    public void onTransactionRequestSignature(TransactionRequestSignatureInformation info) {
		/*
			Llama la actividad de SignatureActivity para capturar la firma
		*/
        Intent i = new Intent(this, SignatureActivity.class);
        // The request info travels as an intent extra under TRANSACTION_INFORMATION; the captured
        // signature comes back through onActivityResult under REQUEST_SIGNATURE.
        i.putExtra("TRANSACTION_INFORMATION", info);
        startActivityForResult(i, REQUEST_SIGNATURE);
    }

    /**
     * Evento onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SIGNATURE:
			/*
				Si se completo la firma, la regresa a la SDK.
				Si se cancel se le indica a la SDK que sigui el proceso.
			*/
                if (resultCode == RESULT_OK) {
                    // On success SignatureActivity must return a BitmapSerializable under
                    // SIGNATURE_BITMAP, and its bitmap is handed to the SDK.
                    BitmapSerializable serializable = (BitmapSerializable) data.getSerializableExtra("SIGNATURE_BITMAP");
                    EcoA10.returnTransactionRequestedSignature(serializable.getBitmap());
                } else {
                    // Any other result code, including RESULT_CANCELED from a back press, passes
                    // null, so the SDK still gets an answer to its signature request.
                    EcoA10.returnTransactionRequestedSignature(null);
                }
                break;
        }
    }

    /**
     * Evento onTransactionComplete
     *
     * @param result
     */
    @Override
    public void onTransactionComplete(TransactionResult result) {
        // The image view is looked up here because onCreate never sets it, and
        // fillTransactionResult below needs it.
        transactionResultImageView = (ImageView) findViewById(R.id.transactionResultImageView);
        Button closeButton = (Button) findViewById(R.id.closeButton1);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EcoA10.terminate();
                finish();
            }
        });
        fillTransactionResult(result);
        /*
            ANIDA DATOS QUE REGRESARAN EN EL INTENT
         */
        Intent i = new Intent();
        // Joins the card AID, PAN and transaction number with no separator between them; the
        // caller receives this string under the datostarje key.
        String datos = result.cardAID + result.cardPAN + result.transactionNumber;
        i.putExtra("datostarje", datos);
        // PdfDocument exists from API 19 (KitKat) onward, so older devices save PNG tickets
        // instead and nothing is opened for viewing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            saveTicketsPDF(result);
            EcoA10.terminate();
            // Only an ACCEPTED result gives RESULT_OK; every other result returns RESULT_CANCELED
            // with the same data intent.
            setResult(result.result == TransactionResult.Result.ACCEPTED ? RESULT_OK : RESULT_CANCELED, i);
            finish();
        } else {
            saveTicketsImage(result);
            EcoA10.terminate();
            setResult(result.result == TransactionResult.Result.ACCEPTED ? RESULT_OK : RESULT_CANCELED, i);
            finish();
        }
    }

    /**
     * Evento transactionError
     *
     * @param error
     */
    @Override
    public void onTransactionError(com.lanranex.ecoa10.Error error) {
        // Kept in a field because fillTransactionResultE reads the error from there rather than
        // from a parameter.
        transactionError = error;
        transactionErrorTextView = (TextView) findViewById(R.id.transactionResultTextView);

        Button closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EcoA10.terminate();
                finish();
            }
        });
        fillTransactionResultE();
    }

    /**
     * Evento onTransactionDisplayMessage
     *
     * @param message
     */
    @Override
    public void onTransactionDisplayMessage(final String message) {
        // Posting to the UI thread lets the text view be updated whichever thread the SDK calls
        // this from.
        runOnUiThread(new Runnable() {
            public void run() {
                deviceMessagesTextView.setText(message);
            }
        });
    }

    /**
     * Evento onTransactionDisplayDCCMessage
     * @param message
     */
    @Override
    public void onTransactionDisplayDCCMessage (final String message){
        runOnUiThread(new Runnable() {
            public void run() {
                // The DCC message is only displayed; the OK button dismisses it and sends nothing
                // back to the SDK.
                AlertDialog.Builder builder = new AlertDialog.Builder(FrmPagoTarjeta.this);
                builder.setMessage(message);
                builder.setPositiveButton("OK", null);
                builder.create().show();
            }
        });
    }

    /**
     * Rellena la imagen del TicketsBMP en el ImageView de la actividad
     *
     * @param result
     */
    private void fillTransactionResult(TransactionResult result) {
        Bitmap transactionResultBitmap = null;
        try {
            // Only the first ticket bitmap is displayed; any exception, such as an empty array, is
            // swallowed and leaves the image view unchanged.
            transactionResultBitmap = EcoA10.generateTransactionTicketsBMP(result)[0];
            transactionResultBitmap = addBorder(transactionResultBitmap, Color.BLACK, 2);
            transactionResultImageView.setImageBitmap(transactionResultBitmap);
        } catch (Exception ex) {
        }
    }

    /**
     * Agrega un borde a la imagen del TicketsBMP
     *
     * @param resource
     * @param borderColor
     * @param borderSize
     * @return
     */
    private Bitmap addBorder(Bitmap resource, int borderColor, int borderSize) {
        int width = resource.getWidth();
        int height = resource.getHeight();
        // The border is added on both sides of each axis, so a 384 by 600 ticket with borderSize 2
        // becomes 388 by 604.
        int newWidth = width + borderSize * 2;
        int newHeight = height + borderSize * 2;
        Bitmap bmpBorder = Bitmap.createBitmap(newWidth, newHeight, resource.getConfig());
        Canvas canvas = new Canvas(bmpBorder);
        canvas.drawColor(borderColor);
        // Drawing the ticket at offset (borderSize, borderSize) over a canvas filled with the
        // border colour leaves a band of that width on every edge.
        canvas.drawBitmap(resource, borderSize, borderSize, null);
        return bmpBorder;
    }

    private void saveTicketsPDF(TransactionResult result) {
		/*
			Escribe y abre los tickets de transacción
		*/
        try {
            PdfDocument[] pdfDocuments = EcoA10.generateTransactionTicketsPDF(result);
            // Tickets go to EcoA10/Tickets under external storage, created with any missing parent
            // folders.
            File directory = new File(Environment.getExternalStorageDirectory(), "/EcoA10/Tickets");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String dateFormatString = "yyyyMMddHHmmss";
            java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(dateFormatString);
            String dateTimeString = dateFormat.format(new java.util.Date());

            String file = "";
            for (int i = 0; i < pdfDocuments.length; i++) {
                // The first document gets the plain timestamp name and every later one the _CC
                // suffix, so two tickets become stamp.pdf and stamp_CC.pdf with the same stamp.
                file = Environment.getExternalStorageDirectory() + "/EcoA10/Tickets/" + dateTimeString + (i == 0 ? "" : "_CC") + ".pdf";
                // The false flag truncates any existing file with that name rather than appending
                // to it.
                FileOutputStream pdfOutputStream = new FileOutputStream(new File(file), false);
                pdfDocuments[i].writeTo(pdfOutputStream);
                pdfOutputStream.close();
            }
            // file holds the last path written in the loop, so only that ticket is opened in a
            // viewer.
            AbrirPDF(file);


        } catch (Exception ex) {
            // A failure while generating, writing or opening any ticket shows this warning, and
            // onTransactionComplete then still terminates and finishes.
            Aviso("AVISO", "ERROR GUARDANDO TICKET");
        }
    }

    private void saveTicketsImage(TransactionResult result){
        try{
            Bitmap[] pdfDocuments = EcoA10.generateTransactionTicketsBMP(result);
            File directory = new File(Environment.getExternalStorageDirectory(), "/EcoA10/Tickets");
            if(!directory.exists()){
                directory.mkdirs();
            }

            String dateFormatString = "yyyyMMddHHmmss";
            java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(dateFormatString);
            String dateTimeString = dateFormat.format(new java.util.Date());
            String file = "";
            for (int i = 0; i < pdfDocuments.length; i++) {
                // Same naming as the PDF branch, with a .png extension.
                file = Environment.getExternalStorageDirectory()+"/EcoA10/Tickets/"+dateTimeString+(i == 0 ? "" : "_CC") + ".png";
                OutputStream fileOutputStream = new FileOutputStream(file, false);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                pdfDocuments[i].compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
            }
        }catch(Exception ex){
            Aviso("AVISO","ERROR GUARDANDO TICKET");
        }
    }

    /**
     * Rellena el error en el TextView de la actividad
     *
     */
    private void fillTransactionResultE() {
        try {
            // With no stored error the SDK is terminated and the activity closes instead of
            // showing an empty message.
            if (transactionError != null) {
                // Code and message appear on separate lines, joined by CRLF.
                String text = transactionError.getCode() + "\r\n";
                text += transactionError.getMessage() + "\r\n";
                transactionErrorTextView.setText(text);
            } else {
                EcoA10.terminate();
                finish();
            }

        } catch (Exception ex) {
            Aviso("AVISO", "ERROR DE CONEXION");
        }
    }

    /*
		Despliega mensaje en un cuadro de dialogo
	*/
    public void Aviso(String titulo, String mensaje) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        // Not cancelable, so the dialog closes only through its Aceptar button.
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /*
		Abre el PDF guardado en memoria
	*/
    private void AbrirPDF(String pathPDF) {

        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Read permission lets the external viewer open the content URI built below.
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File file = new File(pathPDF);
        // The authority must match a FileProvider declared for the app; a path outside its
        // configured folders makes getUriForFile throw, which the catch in saveTicketsPDF turns
        // into the ticket warning.
        Uri path = FileProvider.getUriForFile(this, "quaritix.app.provider", file);
        target.setDataAndType(path, "application/pdf");
        // If no app can display PDFs this throws ActivityNotFoundException, which is also caught
        // in saveTicketsPDF.
        startActivity(target);

    }

}
