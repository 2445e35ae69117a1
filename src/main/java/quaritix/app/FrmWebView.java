package quaritix.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Muestra dentro de la aplicación la página web de la dirección recibida en "Direccion"
 * (consultas on-line, notas web). Atrás vuelve a la página anterior y después cierra.
 */
public class FrmWebView extends Activity {

    private WebView wvWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_webview);
        wvWeb = (WebView) findViewById(R.id.wvWeb);
        wvWeb.getSettings().setJavaScriptEnabled(true);
        wvWeb.setWebViewClient(new WebViewClient());
        String pcDireccion = getIntent().getStringExtra("Direccion");
        if (pcDireccion != null) wvWeb.loadUrl(pcDireccion.trim());
    }

    @Override
    public void onBackPressed() {
        if (wvWeb.canGoBack()) wvWeb.goBack();
        else super.onBackPressed();
    }
}
