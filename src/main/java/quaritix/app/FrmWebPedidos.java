package quaritix.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.Locale;

import quaritix.bbdd.GestorBD;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Cliente;

/**
 * Pedidos web del cliente recibido en "cliente": la consulta on-line del servidor web de la
 * empresa (la de FrmVentas/FrmLiqui1) con cConsul=pedidos, mostrada en FrmWebView. Como las otras
 * direcciones web del cliente (FrmVentas.CliOnLine, FrmVentas2.lanzarWebAviso), el puerto son los
 * caracteres 35 a 39 de GENERAL.fcGenVarios.
 */
public class FrmWebPedidos extends FrmWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        Cliente oCli = (Cliente) extras.getSerializable("cliente");
        String pcLicencia = extras.getString("licencia", "");
        GestorBD myBDAdapter = new GestorBD(this);
        SQLiteDatabase db = myBDAdapter.getReadableDatabase();
        String pcPuerto = new GestorGeneral(db).leeGeneral().getVarios().substring(35, 40).trim();
        myBDAdapter.close();
        String pcURL = "http://" + FrmStart.cshExterna.trim() + ":" + pcPuerto + "/teraweb/ConsulCliAndroid.aspx?"
                + "Emp=" + FrmStart.cshEmpresa + "&Del=" + FrmStart.cshDelegacion
                + "&CliCod=" + oCli.getCodigo().trim()
                + "&DirEnv=" + String.format(Locale.getDefault(), "%03d", oCli.getDE())
                + "&bbdd=" + pcLicencia.trim() + "Tera01"
                + "&cConsul=pedidos";
        getIntent().putExtra("Direccion", pcURL);
        super.onCreate(savedInstanceState);
    }
}
