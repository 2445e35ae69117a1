package quaritix.app;

import android.os.Bundle;

import java.util.Locale;

import quaritix.beans.Cliente;

/**
 * Pedidos web del cliente recibido en "cliente": la consulta on-line del servidor web de la
 * empresa (la de FrmVentas/FrmLiqui1) con cConsul=pedidos, mostrada en FrmWebView.
 */
public class FrmWebPedidos extends FrmWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        Cliente oCli = (Cliente) extras.getSerializable("cliente");
        String pcLicencia = extras.getString("licencia", "");
        String pcURL = "http://" + FrmStart.cshExterna.trim() + "/teraweb/ConsulCliAndroid.aspx?"
                + "Emp=" + FrmStart.cshEmpresa + "&Del=" + FrmStart.cshDelegacion
                + "&CliCod=" + oCli.getCodigo().trim()
                + "&DirEnv=" + String.format(Locale.getDefault(), "%03d", oCli.getDE())
                + "&bbdd=" + pcLicencia.trim() + "Tera01"
                + "&cConsul=pedidos";
        getIntent().putExtra("Direccion", pcURL);
        super.onCreate(savedInstanceState);
    }
}
