package quaritix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import quaritix.beans.Agente;

public class FrmImpriInven extends Activity
        implements ReceiveListener {

    private ProgressDialog progress2;

    private Agente oAgente;

    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";

    private int piRetardoBT;

    private boolean plFind = false;
    private boolean plOpen = false;

    private boolean plBT = false;
    private boolean plPDF = false;


    /**
     * Finds and opens the printer, or goes straight to loading for PDF, off the UI thread.
     * Printing or PDF creation then starts in onPostExecute.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();
        }

        @Override
        protected Integer doInBackground(String... aurl) {
            // With neither plBT nor plPDF set, nothing loads and no error is recorded.
            if (plBT) {
                plFind = findBT();
                if (plFind) {
                    // Printer type 3 skips openBT and is treated as already open.
                    if (oAgente.getImpresora()!=3) {
                        plOpen = openBT();
                    } else {
                        plOpen = true;
                    }

                    if (plOpen) {
                        CargaDatos();
                    } else {
                        piERROR_CODE = 3;
                        pcERROR_MENS = "No se ha podido establecer conexion";
                    }
                } else {
                    piERROR_CODE = 4;
                    pcERROR_MENS = "No encuentra dispositivo";
                }
            } else {
                if (plPDF) {
                    CargaDatos();
                }
            }
            // The result is always null and never read.
            return null;
        }

        @Override
        protected void onPostExecute(Integer unused) {
            String lcTipoError = "";

            progress2.dismiss();
            Retardo(piRetardoBT);

            lcTipoError = pcERROR_MENS;

            String msgtipo = "";

            switch (piERROR_CODE) {
                case 3:
                    msgtipo = "(Error en la conexion bluetooth)";
                    break;
                case 4:
                    msgtipo = "(Buscando dispositivo)";
                    break;
                case 5:
                    msgtipo = "(Abriendo dispositivo)";
                    break;
                case 6:
                    msgtipo = "(Abriendo dispositivo)";
                    break;
                case 7:
                    msgtipo = "(Imprimiendo en dispositivo)";
                    break;
                case 8:
                    msgtipo = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    msgtipo = "(Cerrando dispositivo)";
                    break;
            }

            // Failure is decided by a non-blank pcERROR_MENS, not by piERROR_CODE. A code with an
            // empty message still goes on to print.
            if (!lcTipoError.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", msgtipo,  lcTipoError);
            } else {
                if (plBT) {
                    ImpresionBT();
                } else {
                    if (plPDF) {
                        new CreandoPDF().execute();
                    }
                }
                // The mode flags are cleared only on success. After an error they stay set, so a
                // rerun retries the same output.
                plPDF = false;
                plBT = false;
            }

        }

    }

}
