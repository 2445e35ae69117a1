/*
 * Captures the cardholder signature for the pinpad SDK request and shows the transaction data
 * above the pad. Accepting needs a drawn signature and returns it as a BitmapSerializable under
 * "SIGNATURE_BITMAP" with RESULT_OK. Clear wipes the pad, and cancel or back ends with
 * RESULT_CANCELED.
 */
package quaritix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanranex.ecoa10.BitmapSerializable;
import com.lanranex.ecoa10.SignatureView;
import com.lanranex.ecoa10.TransactionRequestSignatureInformation;

import java.math.BigInteger;

/**
 * Captura la firma del titular que pide la SDK del pinpad (FrmPagoTarjeta): devuelve RESULT_OK
 * con "SIGNATURE_BITMAP" (BitmapSerializable) o RESULT_CANCELED.
 */
public class SignatureActivity extends Activity {

    private SignatureView svFirma;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_firma_tarjeta);
        setTitle("FIRMA");
        // Set first so that leaving by back, or any other way than Accept, reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        svFirma = (SignatureView) findViewById(R.id.svFirmaTarjeta);
        TextView tvDatos = (TextView) findViewById(R.id.tvDatosFirmaTarjeta);
        Button btnAceptar = (Button) findViewById(R.id.btnAceptarFirmaTarjeta);
        Button btnBorrar = (Button) findViewById(R.id.btnBorrarFirmaTarjeta);
        Button btnCancelar = (Button) findViewById(R.id.btnCancelarFirmaTarjeta);

        TransactionRequestSignatureInformation info =
                (TransactionRequestSignatureInformation) getIntent().getSerializableExtra("TRANSACTION_INFORMATION");
        if (info != null) {
            // The amount is in hundredths: 1234 splits into 12 and 34 and shows as "12,34"
            // followed by the currency's alpha code, or nothing when there is no currency.
            BigInteger[] importe = info.amount.divideAndRemainder(BigInteger.valueOf(100));
            tvDatos.setText(info.commerceName + "\n" + info.cardPAN + "\n"
                    + String.format("%s,%02d %s", importe[0], importe[1].intValue(),
                    info.currency == null ? "" : info.currency.getAlpha()));
        }

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty pad keeps the screen open with a hint, so OK is never returned without
                // a signature.
                if (!svFirma.isSigned()) {
                    Toast.makeText(SignatureActivity.this, "Firme en el recuadro", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent datos = new Intent();
                // Wraps the pad's bitmap in BitmapSerializable so it can travel as an Intent
                // extra.
                datos.putExtra("SIGNATURE_BITMAP", new BitmapSerializable(svFirma.getBitmap()));
                setResult(RESULT_OK, datos);
                finish();
            }
        });
        btnBorrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                svFirma.clear();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
