package quaritix.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import quaritix.WeService.WSEnvioCliente;
import quaritix.bbdd.GestorAgente;
import quaritix.bbdd.GestorCliente;
import quaritix.bbdd.GestorGeneral;
import quaritix.beans.Agente;
import quaritix.beans.Cliente;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.uti.DialogoInci;
import quaritix.zoom.BaseAlbumDirFactory;
import quaritix.zoom.FroyoAlbumDirFactory;

/**
 * This is the sales screen fragment. It loads the general settings, the agent and the client from
 * the local database and opens the related screens from the options menu. Each handler catches its
 * own errors and shows them as a toast.
 */
@SuppressWarnings({"ConstantConditions","deprecation","ResultOfMethodCallIgnored"})
public class FrmVentas extends Fragment implements DialogoInci.onSubmitListener, WSEnvioCliente.AsyncResponse {

    AutoCompleteTextView etCliente;
    private EditText etDE;
    private Button btnOK;
    private TextView tvNombrefis;
    private TextView tvNombrecom;
    private CheckBox chkDOS;

    private General oGeneral;
    private Agente oAgente;
    private Cliente oCliente;

    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorCliente gestorCLI;

    private SQLiteDatabase db;

    // This list holds the full paths of the current client's photos for the gallery. It is
    // refilled on every gallery request.
    private final ArrayList<String> Lista_imgcli = new ArrayList<>();

    private int piXXRuta;
    private int piRutaRep, piRutaMov;
    private boolean plVisDiaria = false;

    private String pcCliEnvio;
    private String pcFRfrecu;
    private int piFRruta;
    private int piFRregi;
    private int piFRestab;
    private int piFRtari;
    private int piFRtipofac;
    private int piFRDe;
    private String pcFRdias;
    private String pcFRnum;
    private float pdFRLatitud;
    private float pdFRLongitud;
    private String pcFRMotivo;
    private String pcFRMAper;
    private String pcFRMCier;
    private String pcFRTAper;
    private String pcFRTCier;
    private String pcFRCodBaja = "";
    private int piFRDeBaja = 0;
    private String pcFRCheck = "";
    private String pcFRnomfis;
    private String pcFRnomcom;
    private String pcFRtacto;
    private String pcFRdirecc;
    private String pcFRpobla;
    private String pcFRprovi;
    private String pcFRcodpo;
    private String pcFRcif;
    private String pcFRTlf;
    private String pcFRemail;
    private String pcFRsigla;
    private String pcFRCod;
    // -1 is the starting value until it is assigned. It is sent as the "indice", "agente" and
    // "formapago" extras to FrmNuevoCli.
    private int piFRIndice = -1;
    private boolean plSWFR;

    private String pcProvNota;

    private String pcLeido = "";

    private String pcShEmpresa;
    private String pcShDelegacion;
    private String pcShEmisor;
    private String pcShLicencia;
    private String pcShHttp;
    private String pcShURL;
    private String pcShHttpEX;

    private String pcUsu;

    // Indica si hay fotos del cliente/DE en el album de clientes
    private boolean TieneFotos(String cliente, int DE) {
        boolean plReturn = false;
        try {
            if ("mounted".equals(Environment.getExternalStorageState())) {
                File myDir;
                // From FROYO on the public album folder factory is used. The base factory is used
                // below that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    myDir = new FroyoAlbumDirFactory().getAlbumStorageDir(getString(R.string.album_cli_hist));
                } else {
                    myDir = new BaseAlbumDirFactory().getAlbumStorageDir(getString(R.string.album_cli_hist));
                }
                if (myDir != null) {
                    File[] files = new File(myDir.getAbsolutePath()).listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isFile()) {
                                String fileName = files[i].getName();
                                if (fileName != null) {
                                    // The pattern is "NEWCLI", the trimmed client code and the DE
                                    // padded to three digits. For example, client " 123 " with DE
                                    // 7 gives "NEWCLI123007". Only the start of the file name is
                                    // compared.
                                    String cadena = "NEWCLI" + cliente.trim() + String.format(Locale.getDefault(), "%03d", DE);
                                    // One matching file is enough, so the loop stops at the first
                                    // hit. If storage is not mounted, the album folder is null,
                                    // the folder cannot be listed or an error occurs, the result
                                    // stays false.
                                    if (fileName.substring(0, cadena.length()).equals(cadena)) {
                                        plReturn = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
            }

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "TieneFotos() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }

        return plReturn;
    }

    @SuppressWarnings("IntegerDivisionInFloatingPointContext")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            final int id = item.getItemId();

            if (id == R.id.action_avisos) {
                consultaAvisos();
                return true;

            } else if (id == R.id.action_encuestas) {
                // ENCUESTAS
                int piDeclienteNC = TestEncuestas(MdShared.LPAD(this.etCliente.getText().toString(), 10), Integer.parseInt(this.etDE.getText().toString()), this.piXXRuta);
                // A result of 1 opens a single survey for the client. Any other value opens the
                // client's survey history. consultaEncuestas follows the same rule.
                if (piDeclienteNC == 1) {
                    //Encuesta nueva
                    verEncuesta(ConsultaEncuestaCli(MdShared.LPAD(this.etCliente.getText().toString(), 10), Integer.parseInt(this.etDE.getText().toString()), this.piXXRuta), MdShared.LPAD(this.etCliente.getText().toString(), 10), Integer.parseInt(this.etDE.getText().toString()), this.piXXRuta);
                } else {
                    // Mostrar todo el historico de encuestas
                    verListaEncuestasCliente(MdShared.LPAD(this.etCliente.getText().toString(), 10), Integer.parseInt(this.etDE.getText().toString()), this.piXXRuta);
                }
                return true;

            } else if (id == R.id.action_notificaciones) {
                // The code typed on screen is passed unpadded here. The survey option pads it to
                // 10 with LPAD first.
                final boolean plClienteLeido = this.leeCliente(this.etCliente.getText().toString(), this.etDE.getText().toString());
                if (plClienteLeido) {
                    Intent intent = new Intent(getActivity(), FrmNotificaciones.class);
                    intent.putExtra("pcShURL", pcShURL);
                    intent.putExtra("pcPantalla", "FrmVentas");
                    intent.putExtra("pcCliente", this.etCliente.getText().toString());
                    intent.putExtra("piEmpresa", Integer.parseInt(this.pcShEmpresa));
                    intent.putExtra("piDelegacion", Integer.parseInt(this.pcShDelegacion));
                    intent.putExtra("piEjercicio", oGeneral.getEje());
                    intent.putExtra("piDE", Integer.parseInt(this.etDE.getText().toString()));
                    intent.putExtra("piAge", this.oAgente.getCodigo());
                    intent.putExtra("plAutomati", false);
                    startActivity(intent);
                } else {
                    DialogoAviso("", "Cliente inexistente", "", false);
                    this.btnOK.setEnabled(true);
                    this.etCliente.requestFocus();
                }
                return true;

            // Resto de opciones: ids numericos de los elementos del menu
            } else if (id == 13) {
                Intent intent = new Intent(getActivity(), FrmEligeObjetivos.class);
                startActivity(intent);
                return true;

            } else if (id == 3) {
                startActivity(new Intent(getActivity(), FrmDocRecogidos.class));
                return true;

            } else if (id == 4) {

                // The FR fields are only adjusted when a client is loaded and plSWFR is false.
                // Otherwise they are sent to FrmNuevoCli exactly as they stand.
                if (oCliente != null && !plSWFR) {

                    // A fiscal name means the data describes a new client, so code, DE and route
                    // are cleared and no existing client is referenced.
                    if (this.pcFRnomfis != null && !this.pcFRnomfis.equals("")) {
                        // con nombre fiscal
                        pcFRCod = "";
                        piFRDe = 0;
                        piFRruta = 0;
                    } else {
                        // cliente existente, se le pasa el codigo y DE actual del cliente
                        pcFRCod = oCliente.getCodigo();
                        piFRDe = oCliente.getDE();
                        // The current route is copied only for send modes "2" and "3". Any other
                        // mode keeps whatever piFRruta already held.
                        if (pcCliEnvio.trim().equals("2")) {
                            // envio por ruta
                            piFRruta = piXXRuta;
                        } else if (pcCliEnvio.trim().equals("3")) {
                            // ruta proximos movimientos
                            piFRruta = piXXRuta;
                        }
                    }
                }

                Intent intent = new Intent(getActivity(), FrmNuevoCli.class);
                intent.putExtra("nomf", this.pcFRnomfis);
                intent.putExtra("nomc", pcFRnomcom);
                intent.putExtra("tact", pcFRtacto);
                intent.putExtra("dirr", pcFRdirecc);
                intent.putExtra("pobl", pcFRpobla);
                intent.putExtra("codpo", pcFRcodpo);
                intent.putExtra("prov", pcFRprovi);
                intent.putExtra("ciff", pcFRcif);
                intent.putExtra("telf", pcFRTlf);
                intent.putExtra("regi", this.piFRregi);
                intent.putExtra("tari", this.piFRtari);
                intent.putExtra("tifa", this.piFRtipofac);
                intent.putExtra("ruta", this.piFRruta);
                intent.putExtra("dias", this.pcFRdias);
                intent.putExtra("frecu", this.pcFRfrecu);
                intent.putExtra("sigla", this.pcFRsigla);
                intent.putExtra("email", this.pcFRemail);
                intent.putExtra("estab", this.piFRestab);
                intent.putExtra("num", this.pcFRnum);
                intent.putExtra("longitud", this.pdFRLongitud);
                intent.putExtra("latitud", this.pdFRLatitud);
                intent.putExtra("motivo", this.pcFRMotivo);
                intent.putExtra("maper", this.pcFRMAper);
                intent.putExtra("mcier", this.pcFRMCier);
                intent.putExtra("taper", this.pcFRTAper);
                intent.putExtra("tcier", this.pcFRTCier);
                intent.putExtra("indice", this.piFRIndice);
                intent.putExtra("codigo", this.pcFRCod);
                intent.putExtra("de", this.piFRDe);
                intent.putExtra("codigoBaja", this.pcFRCodBaja);
                intent.putExtra("deBaja", this.piFRDeBaja);
                intent.putExtra("check", this.pcFRCheck);
                intent.putExtra("agente", this.piFRIndice);
                intent.putExtra("formapago", this.piFRIndice);

                // The request code tells this fragment's onActivityResult which screen returned.
                // Codes 5 and 6 below work the same way for the other screens.
                startActivityForResult(intent, 2); // es un Fragment
                return true;

            } else if (id == 12) {
                if (!this.etCliente.getText().toString().trim().equals("")) {
                    // oGeneral is reloaded and RutaActual is called before piRutaRep and piRutaMov
                    // go into the intent, so the extras reflect the state after that call.
                    oGeneral = gestorGEN.leeGeneral();
                    RutaActual();
                    Intent intent = new Intent(getActivity(), FrmCliModf.class);
                    intent.putExtra("codCli", this.etCliente.getText().toString()); //Cliente
                    intent.putExtra("deCli", this.etDE.getText().toString());
                    intent.putExtra("rutaRep", this.piRutaRep);
                    intent.putExtra("rutaMov", this.piRutaMov);
                    startActivity(intent);
                }
                return true;

            } else if (id == 11) {
                Intent intent = new Intent(getActivity(), FrmNotas.class);
                intent.putExtra("Cliente", "");
                intent.putExtra("DE", 0);
                intent.putExtra("nomf", "");
                intent.putExtra("nomc", "");
                intent.putExtra("piNumAvi", 0);
                startActivity(intent);
                return true;

            } else if (id == 5) {
                // Statistics are not offered while plSWFR is set. The online query below follows
                // the same rule.
                if (!plSWFR) {
                    consultaEstadisticas();
                }
                return true;


            } else if (id == 10) {
                Intent intent = new Intent(getActivity(), FrmVPLiquida.class);
                startActivity(intent);
                return true;

            } else if (id == 7) {
                consultaGaleria();
                return true;

            } else if (id == 8) {
                consultaMedios();
                return true;

            } else if (id == 9) {
                if (!plSWFR) {
                    CliOnLine();
                }
                return true;

            } else if (id == 14) {
                startActivityForResult(new Intent(getActivity(), FrmDocPedImpor.class), 5);
                return true;

            } else if (id == 15) {
                startActivityForResult(new Intent(getActivity(), FrmAlbaranCircu.class), 6);
                return true;

            } else if (id == 6) {
                consultaDepositos(true);
                return true;
            }

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "onOptionsItemSelected() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }

        return super.onOptionsItemSelected(item);
    }

    // An option of 1 opens a single survey for the client. Any other value opens the survey
    // history.
    private void consultaEncuestas(int piDeclienteNC, String cliente, int DE, int acceso) {
        try {
            if (piDeclienteNC == 1) {
                verEncuesta(ConsultaEncuestaCli(cliente, DE, acceso), cliente, DE, acceso);
            } else {
                verListaEncuestasCliente(cliente, DE, acceso);
            }

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "consultaEncuestas() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    private void consultaGaleria() {
        try {
            // Nothing happens when the client field is blank. Statistics and the client edit
            // screen follow the same rule.
            if (!this.etCliente.getText().toString().trim().equals("")) {

                String cliente = this.etCliente.getText().toString().trim();
                int DE = StringToInteger(this.etDE.getText().toString().trim());

                Intent intent = new Intent(getActivity(), FrmGaleriaCli.class);
                Bundle bundle = new Bundle();

                bundle.putString("Cliente", cliente);
                bundle.putInt("DE", DE);

                // The list is a field reused between calls, so it is emptied first. Otherwise
                // photos from the previously viewed client would be passed on as well.
                Lista_imgcli.clear();

                // Leo las fotos del cliente y se las paso al FrmGaleriaCli para que las muestre
                if ("mounted".equals(Environment.getExternalStorageState())) {
                    File myDir;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                        myDir = new FroyoAlbumDirFactory().getAlbumStorageDir(getString(R.string.album_cli_hist));
                    } else {
                        myDir = new BaseAlbumDirFactory().getAlbumStorageDir(getString(R.string.album_cli_hist));
                    }
                    if (myDir != null) {
                        File[] files = new File(myDir.getAbsolutePath()).listFiles();
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isFile()) {
                                String fileName = files[i].getName();
                                if (fileName != null) {
                                    // Uses the same "NEWCLI" + client + three-digit DE prefix as
                                    // TieneFotos, so both methods agree on which photos belong to
                                    // a client and DE.
                                    String cadena = "NEWCLI" + cliente.trim() + String.format(Locale.getDefault(), "%03d", DE);
                                    if (fileName.substring(0, cadena.length()).equals(cadena)) {
                                        // Full paths are stored, not bare file names, so the
                                        // gallery can open each file directly.
                                        Lista_imgcli.add(myDir.getAbsolutePath() + "/" + fileName);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
                }
                bundle.putStringArrayList("ListaImagenesCliente", Lista_imgcli);

                intent.putExtras(bundle);
                startActivity(intent);
            }

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "consultaGaleria() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    private void consultaEstadisticas() {
        try {
            if (!this.etCliente.getText().toString().trim().equals("")) {
                Intent intent = new Intent(getActivity(), FrmEstadisticas.class);

                Bundle bundle = new Bundle();
                bundle.putString("Cliente", this.etCliente.getText().toString());
                bundle.putInt("DE", StringToInteger(this.etDE.getText().toString().trim()));

                String nomf = this.tvNombrefis.getText().toString();
                String nomc = this.tvNombrecom.getText().toString();
                bundle.putString("NomF", nomf);
                bundle.putString("NomC", nomc);
                // A checked box counts only while it is visible, so a hidden but checked box is
                // sent as false.
                bundle.putBoolean("DOS", this.chkDOS.getVisibility() == View.VISIBLE && this.chkDOS.isChecked());
                bundle.putString("Pegar", "0");

                bundle.putString("Prov", this.pcProvNota);

                intent.putExtras(bundle);

                startActivity(intent);
            }

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "consultaEstadisticas() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    private boolean HayPedImportados() {
        boolean plReturn = true;
        try {
            // The database is opened on demand if it was never opened or has been closed.
            if (this.db == null || !this.db.isOpen()) {
                this.AbrirBD();
            }
            String sql = "SELECT * FROM PEDIMPCAB";
            // Only a count of 0 means there are no imported orders. An exception also returns
            // false.
            if (this.ExecuteScalar(sql) == 0) {
                plReturn = false;
            }

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "HayPedImportados() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            plReturn = false;
        }

        return plReturn;
    }

    private void CliOnLine() {

        // pcUsu stays null when CargaUsuario found no row for the agent. In that case no query is
        // built and only the toast is shown.
        if (this.pcUsu != null) {
            try {

                String pc;

                if (isOnline()) {
                    // Five characters from getVarios are taken and placed after the colon, so they
                    // fill the port slot of the address built below.
                    pc = oGeneral.getVarios().substring(35, 40).trim();
                    pc = "//" + this.pcShHttpEX.trim() + ":" + pc.trim(); // "//" + "HTTP" + ":" + "PUERTO_ENTRADA"
                    pc = pc + "/TeraWeb/ConsulCliAndroid.aspx?";
                    pc = pc + "Usu=" + this.pcUsu.trim();
                    pc = pc + "&Emp=" + pcShEmpresa;
                    pc = pc + "&Empnom=" + oGeneral.getNomFiscal();
                    pc = pc + "&Del=" + pcShDelegacion;
                    // The exercise is padded to four digits, so 24 is sent as "0024". The agent
                    // code below is padded to three digits, so 7 is sent as "007".
                    pc = pc + "&Ejer=" + String.format(Locale.getDefault(), "%04d", oGeneral.getEje());
                    pc = pc + "&Emisor=" + this.pcShEmisor;
                    pc = pc + "&Agente=" + String.format(Locale.getDefault(), "%03d", oAgente.getCodigo());
                    pc = pc + "&Agenom= " + oAgente.getNom();
                    pc = pc + "&CliCod=" + etCliente.getText().toString().trim();
                    pc = pc + "&DirEnv=" + StringToInteger(etDE.getText().toString().trim());
                    pc = pc + "&Host=" + pcShHttp.trim(); // Cod. Host Enterprise para Cliente WEB
                    pc = pc + "&Puerto=5162";
                    pc = pc + "&bbdd=" + pcShLicencia.trim() + "Tera01";

                    String uri = pc;

                    Intent intent = new Intent(getActivity(), FrmWebView.class);
                    Bundle b = new Bundle();
                    b.putString("Direccion", "http:" + uri);
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    Aviso("Consulta ON-LINE", "Dispositivo sin conexion a INTERNET.");
                }

            } catch (Exception e) {
                Toast toast1 = Toast.makeText(getActivity(), "CliOnLine() " + e.getMessage(), Toast.LENGTH_LONG);
                toast1.show();
            }
        } else {
            Toast toast1 = Toast.makeText(getActivity(), "Agente sin usuario", Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Sin permiso para consultar el estado de la red se da por conectado
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                return Boolean.TRUE;
            }

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // There is no active network when networkInfo is null. An exception shows a toast and
            // also reports offline.
            return networkInfo != null && networkInfo.isConnected();

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "isOnline() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
        return false;
    }

    // DADES DE LA DB:
    private boolean CargaGenerales() { //General.
        boolean plReturn;
        try {
            oGeneral = gestorGEN.leeGeneral();

            if (oGeneral != null) {

                this.pcCliEnvio = oGeneral.getSelCli();
                // The third character of getFun must be "1" and the send mode must be "3". This
                // method only ever sets plVisDiaria to true and never clears it.
                if (oGeneral.getFun().substring(2, 3).trim().equals("1") && this.pcCliEnvio.trim().equals("3")) {
                    this.plVisDiaria = true;
                }

                plReturn = true;
            } else {
                plReturn = false;
            }

        } catch (Exception e) {
            plReturn = false;
            Toast toast1 = Toast.makeText(getActivity(), "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }

        return plReturn;
    }

    // Returns false when the agent set in the general settings is not found or the read fails.
    private boolean CargaAgente() { //Agente.
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "CargaAgente() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;
        }

        return (oAgente != null);
    }

    private void CargaUsuario() {
        String pcSql = "SELECT fcUsuCod FROM Usuarios WHERE Usuarios.fiUsuAgente = " + this.oGeneral.getAge();
        Cursor crs = this.db.rawQuery(pcSql, null);

        try {
            if (crs.moveToFirst()) {
                // If several users share the agent, the last row read wins. With no rows, pcUsu
                // keeps its previous value, which starts as null.
                do {
                    this.pcUsu = crs.getString(0);

                } while (crs.moveToNext());
            }
            // The cursor is closed on both the normal path and the error path.
            crs.close();
        } catch (Exception e) {
            crs.close();
            Toast toast1 = Toast.makeText(getActivity(), "CargaUsuario() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    // Eventos del Cliente:
    private boolean leeCliente(String cliente, String DE) { // Cliente.
        try {
            // The route is reset before every lookup, whether or not the client is found.
            piXXRuta = 0;
            oCliente = gestorCLI.leeCliente(cliente, DE);
            if (oCliente != null) {
                // pcLeido only changes when the client exists. A missing client disables the
                // screen through ActiPanta(false) and returns false.
                this.pcLeido = cliente;
                ActiPanta(true);
                return true;
            } else {
                ActiPanta(false);
            }
        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "leeCliente() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;
        }

        return false;
    }

    private boolean TieneDE(String cliente) {
        try {
            // The code is left-padded to 10 before the lookup, matching the padding used for the
            // survey queries.
            cliente = MdShared.LPAD(cliente, 10);

            return gestorCLI.TieneDE(cliente);

        } catch (Exception e) {
            Toast toast1 = Toast.makeText(getActivity(), "TieneDE() " + e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }

        return false;
    }
}
