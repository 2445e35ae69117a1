package quaritix.uti;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import quaritix.bbdd.GestorTmpONE;
import quaritix.beans.Articulo;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosLin;
import quaritix.beans.TmpONE;

/**
 * Line entry dialog for one article. For weight articles it adds up weighings, works the tare out
 * from container counts and trays, and takes scanned codes back from DialogoEAN.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {

    // DEFINICION DE VARIABLES
    public General oGeneral;
    public Articulo oArticulo;

    public int piDeciCan;                           // Decimales en Cantidad

    private EditText etUnd;
    private EditText etCan;

    private EditText etCanTot;
    private EditText etTara;
    private EditText etNeto;
    private EditText etAlm;
    private EditText etBas;
    private EditText etLog;
    private EditText etCom;
    private EditText etPrec;

    public String pcDocDoc;                         // DocDoc

    public SQLiteDatabase db;                       // Objeto Base de Datos de Consultas
    public GestorTmpONE gestorONE;                  // Tabla Temporal de Trazabilidad ONE

    private boolean plPeso;                         // Es articulo de Peso?

    private String pcYaUnd;                         // Unidades Anteriores
    private String pcYaCan;                         // Cantidad Anterior
    public String pcLoteAnt;                        // Ultimo Lote
    private String pcYaPre;                         // Precio Anterior

    private boolean plModPre;                       // Modifico el Precio Anterior

    public boolean plDtoMercancia = false;          // Dice si se esta con un dto de mercancia
    public boolean plValidadoBoton;                 // Dice si se ha validado con el boton
    private boolean plYaLEAVEUnd;                   // Dice si ya ha pasado por el LEAVE en Unidades

    private boolean plEntryCan;                     // Dice si hay un Entry de Cantidad Opcional
    /**
     * Running unit count while scanning codes.
     */
    private float pdUndTot;                         // Para tener constancia de las unidades totales
    /**
     * Container count handed out of fxEnvaPeso; 0 means none.
     */
    private int piResultado;                        // Devuelve un resultado

    DialogoEAN EANDialogo;             // Dialogo de lectura EAN

    // EXTERNALIZA EL METODO
    public interface onSubmitListener {

        void setOnSubmitListener(String pcDato, PedidosLin pedidosLin, boolean plEstado, boolean plLogico);

    }


    public void VerTeclado() {
        // MOSTRAMOS EL TECLADO
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Evento
        if (!plValidadoBoton) {

            View currentFocuseedView = getActivity().getCurrentFocus();

            if (currentFocuseedView != null) {

                // This toggles the keyboard, and with no focused view nothing happens.
                imm.toggleSoftInputFromWindow(currentFocuseedView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

            }

        }

    }

    // EVENTO AL PULSAR EL ENTER EN EL PRECIO
    private void PulsaENTERPre() {
        // Esta modificando el precio?
        plModPre = true;
        // This is an exact text comparison, so "1,5" against a previous "1,50" counts as a change.
        if (etPrec.getText().toString().equals(pcYaPre)) {
            plModPre = false;
        }

        // Lanza el Test Precio
        TestPrecio();

    }

    // EVENTO AL PULSAR EL ENTER EN CANTIDAD
    private void PulsaENTERCan() {

        float pfCanTot = 0;     // Cantidad Total Linea
        float pfCan = 0;        // Cantidad

        try {

            if (plPeso) {

                if (!pcDocDoc.trim().equals("Pedido")) {

                    // Primero Acumulo la cantidad total, despues limpio el campo de cantidad
                    // Cargo la Cantidad Total

                    // Cantidad Total
                    if (MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)) {
                        pfCanTot = StringTofloat(etCanTot.getText().toString().trim());
                    }

                    // Cantidad
                    if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                        pfCan = StringTofloat(etCan.getText().toString().trim());
                    }

                    // Actualizo la cantidad total con la suma de las cantidades introducidad
                    float column_total = pfCanTot + pfCan;
                    // Weighings accumulate: a total of 3,5 plus a weighing of 1,25 gives 4,75, and
                    // quantity is cleared for the next weighing.
                    etCanTot.setText(fFormataVer(column_total, piDeciCan).trim());

                    // Limpio el campo de cantidad poniendo la cantidad a cero
                    etCan.setText(fFormataVer(0, piDeciCan));

                    // Calculo  la Tara
                    fxTar(true);

                    // Marca que hay un Entry de Cantidad
                    plEntryCan = true;

                    fxCan(false);

                    // Si no se ha introducido alguna cantidad se comporta como si no hubiera ENTRY,
                    // en caso contrario se queda en el campo de cantidad para seguir introduciendo pesos
                    if (pfCan == 0) {
                        plEntryCan = false;
                    } else {

                        // Paso el foco por el precio y lo devuelvo a la cantidad
                        etPrec.requestFocus();
                        etCan.requestFocus();

                    }

                } else {

                    // Pone la cantidad calculada en la cantidad total
                    // En el caso de pedidos el introduce el peso que incrementa y no el total por eso es distinto el procedimiento

                    // Cantidad
                    if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)) {
                        pfCan = StringTofloat(etCan.getText().toString().trim());
                        // Remembered only when the text is a valid number.
                        pcYaCan = etCan.getText().toString();
                    }

                    // Pone la cantidad calculada en la cantidad total
                    pfCanTot = 0 + pfCan;
                    etCanTot.setText(fFormataVer(pfCanTot, piDeciCan).trim());

                    // Calculo  la Tara
                    fxTar(true);

                }

            }

            // Calculo el importe
            fxImpLin();

        } catch (Exception e) {

            // Errors show as a toast naming the method, and fields keep whatever was set before
            // the failure.
            Toast.makeText(getActivity(), "PulsaENTERCan() " + e.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

    // EVENTO AL PULSAR EL ENTER EN UNIDADES
    private void PulsaENTERUnd() {

        try {

            // Dots become commas so units use the same decimal separator as the rest of the form.
            etUnd.setText(etUnd.getText().toString().trim().replace(".", ","));

            // Set before any parsing, so it stays set even if a later step fails.
            plYaLEAVEUnd = true;

            if (plPeso) {

                int piUnd = 0; // Puede estar vacio

                if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                    piUnd = (int) Integer.parseInt(etUnd.getText().toString().trim());
                }

                // Vemos si tenemos el Peso Aproximado en Cero
                if (oArticulo.getPesAprox() != 0) {

                    // The estimated weight is units times the approximate piece weight, e.g. 4
                    // units at 0,25 give 1,00. The total is cleared, and the ENTER on quantity
                    // adds the estimate to it.
                    etCan.setText(fFormataVer(piUnd * oArticulo.getPesAprox(), piDeciCan));
                    etCanTot.setText(fFormataVer(0, piDeciCan).trim());

                    // Calculo  la Tara
                    fxTar(true);

                    // Marca que hay un Entry de Cantidad
                    plEntryCan = true;

                }

            } else {

                // Si las unidades han cambiado
                if (!etUnd.getText().toString().equals(pcYaUnd)) {
                    fxCan(true);
                }

            }

            // Calculo el importe
            fxImpLin();

            // Si estoy con un dto de mercancia actualizamos el importe
            if (plDtoMercancia) {
                CalcImporte();
            }

        } catch (Exception e) {

            Toast.makeText(getActivity(), "PulsaENTERUnd() " + e.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

    // CODIGO RECIBIDO
    private void LeidoScan(String pcLeido) {

            DialogoEAN(pcLeido);

    }

    @Override
    public void setOnSubmitListener(String pcDato, TmpONE tmpONE, int pid) {

        try {

            // A scan puts the code's amount in quantity, then runs the same accumulation as ENTER
            // in quantity.
            if (pcDato.trim().equals("LeeBarras")) {

                // Cantidad de EAN
                float pfCan = tmpONE.getCan();
                etCan.setText(fFormataVer(pfCan, piDeciCan));

                // Si controlamos unidades sumamos las unidades leidas al recuento de unidades
                if (oArticulo.getGEsUnd().trim().equals("1")) {
                    pdUndTot = pdUndTot + (float) tmpONE.getUnd();
                    etUnd.setText(fFormataVer(pdUndTot, 0));
                }

                PulsaENTERCan();

            } else if (pcDato.trim().equals("Maximo")) {



            } else if (pcDato.trim().equals("Cancelar")) {



            }

            // Cierro el Dialogo EAN
            EANDialogo.dismiss();

        } catch (Exception e) {

            Toast.makeText(getActivity(), "setOnSubmitListener() " + e.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

    // DIALOGO EAN
    private void DialogoEAN(String pcLeido) {

        // Si controlamos unidades cargo las unidades previas
        pdUndTot = 0;
        if (oArticulo.getGEsUnd().trim().equals("1") && MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
            pdUndTot = StringTofloat(etUnd.getText().toString().trim());
        }

        // Abre el Dialogo DialogoEAN
        EANDialogo = new DialogoEAN();

        // Paso los parametros al DialogoEAN
        EANDialogo.mListener = this;
        // Not cancelable, so it closes only through the dismiss in setOnSubmitListener, which
        // needs this EANDialogo reference.
        EANDialogo.setCancelable(false);
        EANDialogo.pcLeido = pcLeido;                       // Código Leido
        EANDialogo.pcYaArticulo = oArticulo.getCodigo();    // Articulo de Pedido
        EANDialogo.piYaPress = oArticulo.getPrese();        // Presentacion del Articulo
        EANDialogo.db = db;                                 // Instancia de la Base de Datos
        EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();    // Hay que solicitar trazabilidad?
        EANDialogo.piDeciCan = piDeciCan;                   // Decimales Cantidad
        EANDialogo.gestorONE = gestorONE;                   // Instancia del Objeto
        EANDialogo.oGeneral = oGeneral;                     // Tabla de parametros de la empresa
        EANDialogo.pcLoteAnt = pcLoteAnt;                   // Utimo lote introducido

        // Muestro el Dialogo
        EANDialogo.show(getFragmentManager(), "");

    }

    // CALCULA LA TARADO
    private void fxTar(boolean plCalcula) {

        float pfValor;
        float pfTara;
        int piCuenta;

        try {

            // plCalcula
            // Si viene a false y la tara es capturable no se calcula la tara

            // Si es peso se controlan los totales
            pfTara = 0;
            pfValor = 0;
            piCuenta = 0;

            // Si va estar capturada la tara se suman las taras, la que este libera esta no se aplica
            int piTar = 0;
            // A tare field that is shown and editable puts the tare in manual mode. Container
            // tares are then added only when plCalcula is true.
            if (etTara.isFocusable() && etTara.getVisibility() != View.GONE) {
                piTar = 1;
            }

            // Recalculo la tara en funcion del envase
            // ALMACEN
            if (!oArticulo.getEAlm().trim().equals("")) {
                if (MdShared.isNumerico(etAlm.getText().toString().trim(), 0)) {
                    piCuenta = (int) Integer.parseInt(etAlm.getText().toString().trim());
                }

                // Si esta relleno el kilo recalcula la tara
                if (piCuenta != 0) {

                    // Divido la cantidad en funcion de la cantidad de grupo
                    float pfCanGrupo = (float) oArticulo.getCanEAlm();
                    // A group size of 0 is treated as 1, so the count is never divided by zero.
                    if (pfCanGrupo == 0) {
                        pfCanGrupo = 1;
                    }

                    // Veo cual es el resto de dividir
                    if (pfCanGrupo != 1) {
                        // Containers are grouped, rounding up: 7 containers with 3 per group give
                        // 3 groups. The tare is groups times the container tare, rounded to
                        // piDeciCan decimals.
                        if (piCuenta % pfCanGrupo == 0) {
                            piCuenta = (int) (piCuenta / pfCanGrupo);
                        } else {
                            int piCanRedo = (int) (piCuenta / pfCanGrupo) + 1;
                            piCuenta = piCanRedo;
                        }
                    }

                    // Ahora calculo el tara
                    if (piCuenta != 0) {

                        if ((piTar == 0) || (piTar == 1 && plCalcula)) {
                            pfTara = pfTara + MdShared.Redondea(((float) piCuenta * (float) oArticulo.getEnvAlmTar()), piDeciCan);
                        }

                    } else if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        pfTara = StringTofloat(etTara.getText().toString().trim());
                    }
                }
            }

            // BASES
            if (!oArticulo.getEBas().trim().equals("")) {
                int piEnvases = 0;
                if (MdShared.isNumerico(etBas.getText().toString().trim(), 0)) {
                    piEnvases = (int) Integer.parseInt(etBas.getText().toString().trim());
                }

                // Si esta relleno el kilo recalcula la tara
                if (piEnvases != 0) {
                    piCuenta = piEnvases;

                    // Divido la cantidad en funcion de la cantidad de grupo
                    float pfCanGrupo = (float) oArticulo.getCanEBas();
                    if (pfCanGrupo == 0) {
                        pfCanGrupo = 1;
                    }

                    // Veo cual es el resto de dividir
                    if (pfCanGrupo != 1) {
                        if (piCuenta % pfCanGrupo == 0) {
                            piCuenta = (int) (piCuenta / pfCanGrupo);
                        } else {
                            int piCanRedo = (int) (piCuenta / pfCanGrupo) + 1;
                            piCuenta = piCanRedo;
                        }
                    }

                    // Ahora calculo el tara
                    if (piCuenta != 0) {

                        if ((piTar == 0) || (piTar == 1 && plCalcula)) {
                            pfTara = pfTara + MdShared.Redondea(((float) piCuenta * (float) oArticulo.getEnvBasTar()), piDeciCan);
                        }

                    } else if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        pfTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        pfTara = 0;
                    }
                }
            }

            // LOGOTIPOS
            if (!oArticulo.getELog().trim().equals("")) {
                int piEnvases = 0;
                if (MdShared.isNumerico(etLog.getText().toString().trim(), 0)) {
                    piEnvases = (int) Integer.parseInt(etLog.getText().toString().trim());
                }

                // Si esta relleno el kilo recalcula la tara
                if (piEnvases != 0) {
                    piCuenta = piEnvases;

                    // Divido la cantidad en funcion de la cantidad de grupo
                    float pfCanGrupo = (float) oArticulo.getCanELog();
                    if (pfCanGrupo == 0) {
                        pfCanGrupo = 1;
                    }

                    // Veo cual es el resto de dividir
                    if (pfCanGrupo != 1) {
                        if (piCuenta % pfCanGrupo == 0) {
                            piCuenta = (int) (piCuenta / pfCanGrupo);
                        } else {
                            int piCanRedo = (int) (piCuenta / pfCanGrupo) + 1;
                            piCuenta = piCanRedo;
                        }
                    }

                    // Ahora calculo el tara
                    if (piCuenta != 0) {

                        if ((piTar == 0) || (piTar == 1 && plCalcula)) {
                            pfTara = pfTara + MdShared.Redondea(((float) piCuenta * (float) oArticulo.getEnvLogTar()), piDeciCan);
                        }

                    } else if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        pfTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        pfTara = 0;
                    }
                }
            }

            // CONSUMO
            if (!oArticulo.getECom().trim().equals("")) {
                int piEnvases = 0;
                if (MdShared.isNumerico(etCom.getText().toString().trim(), 0)) {
                    piEnvases = (int) Integer.parseInt(etCom.getText().toString().trim());
                }

                // Si esta relleno el kilo recalcula la tara
                if (piEnvases != 0) {
                    piCuenta = piEnvases;

                    // Divido la cantidad en funcion de la cantidad de grupo
                    float pfCanGrupo = (float) oArticulo.getCanECom();
                    if (pfCanGrupo == 0) {
                        pfCanGrupo = 1;
                    }

                    // Veo cual es el resto de dividir
                    if (pfCanGrupo != 1) {
                        if (piCuenta % pfCanGrupo == 0) {
                            piCuenta = (int) (piCuenta / pfCanGrupo);
                        } else {
                            int piCanRedo = (int) (piCuenta / pfCanGrupo) + 1;
                            piCuenta = piCanRedo;
                        }
                    }

                    // Ahora calculo el tara
                    if (piCuenta != 0) {

                        if ((piTar == 0) || (piTar == 1 && plCalcula)) {
                            pfTara = pfTara + MdShared.Redondea(((float) piCuenta * (float) oArticulo.getEnvComTar()), piDeciCan);
                        }

                    } else if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        pfTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        pfTara = 0;
                    }
                }
            }

            // COMISION CSM
            if (!oArticulo.getECsm().trim().equals("")) {
                // Commission containers come from the units field. For weight articles the field
                // is parsed as an integer; otherwise it is parsed as a decimal and truncated.
                int piEnvases = 0;
                if (plPeso) {

                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), 0)) {
                        piEnvases = (int) Integer.parseInt(etUnd.getText().toString().trim());
                    }

                } else {

                    if (MdShared.isNumerico(etUnd.getText().toString().trim(), piDeciCan)) {
                        piEnvases = (int) StringTofloat(etUnd.getText().toString().trim());
                    }

                }

                // Si esta relleno el kilo recalcula la tara
                if (piEnvases != 0) {
                    piCuenta = piEnvases;

                    // Divido la cantidad en funcion de la cantidad de grupo
                    float pfCanGrupo = (float) oArticulo.getCanECSm();
                    if (pfCanGrupo == 0) {
                        pfCanGrupo = 1;
                    }

                    // Veo cual es el resto de dividir
                    if (pfCanGrupo != 1) {
                        if (piCuenta % pfCanGrupo == 0) {
                            piCuenta = (int) (piCuenta / pfCanGrupo);
                        } else {
                            int piCanRedo = (int) (piCuenta / pfCanGrupo) + 1;
                            piCuenta = piCanRedo;
                        }
                    }

                    // Ahora calculo el tara
                    if (piCuenta != 0) {

                        if ((piTar == 0) || (piTar == 1 && plCalcula)) {
                            pfTara = pfTara + MdShared.Redondea(((float) piCuenta * (float) oArticulo.getEnvCsmTar()), piDeciCan);
                        }

                    } else if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        pfTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        pfTara = 0;
                    }
                }
            }

            // UN PESO PUEDE SER MAS DE UN ENVASE, POR LO TANTO LO DEJO SEA UCA

            // PESO
            if (!oArticulo.getEPes().trim().equals("")) {

                // Cargamos la cantidad actual dependiendo de si es peso o no
                pfValor = 0;
                if (MdShared.isNumerico(etCanTot.getText().toString().trim(), 0)) {
                    pfValor = StringTofloat(etCanTot.getText().toString().trim());
                }

                // Neto
                piResultado = 0;
                // Trays are counted on the total minus the container tares gathered above, not on
                // the gross total.
                float pfResultado = fxEnvaPeso("B", oArticulo.getEnvPesTar(), oArticulo.getCanEPes(), pfValor - pfTara, piCuenta);

                if (piResultado != 0) {

                    // With a capturable tare that is not being recalculated, the typed tare
                    // replaces everything summed so far.
                    if ((piTar == 0) || (piTar == 1 && plCalcula)) {
                        pfTara = pfTara + pfResultado;
                    } else if (MdShared.isNumerico(etTara.getText().toString().trim(), 0)) {
                        pfTara = StringTofloat(etTara.getText().toString().trim());
                    } else {
                        pfTara = 0;
                    }

                }

            }

            // Cargamos la cantidad actual
            pfValor = 0;
            if (MdShared.isNumerico(etCanTot.getText().toString().trim(), 0)) {
                pfValor = StringTofloat(etCanTot.getText().toString().trim());
            }

            // Neto
            float pfNeto = pfValor - pfTara;

            // Coloco el neto y el tara
            etTara.setText(fFormataVer(pfTara, piDeciCan));
            etNeto.setText(fFormataVer(pfNeto, piDeciCan));

        } catch (Exception e) {

            Toast.makeText(getActivity(), "fxTar() " + e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    // ENVASE SEGUN PESO
    private float fxEnvaPeso(String pcTipo, float pfEnvaseTar, float pfCanEnv, float pfNeto, int piCuenta) {

        // Returns the tare for the containers needed to hold pfNeto and leaves their count in
        // piResultado. It returns 0 on failure or for an unknown type.
        float pfResultado;

        try {

            // pcTipo           --> B = Por Bandejas, N= Por Neto
            // pfEnvaseTar      --> Tara del Envase
            // pfCanEnv         --> Para Bandejas el Peso Maximo, para Neto el Peso del Envase
            // pfNeto           --> Neto calculado para saber el numero de envases
            // piCuenta           --> Numero de Envases

            pfResultado = 0;

            // Si es por bandejas
            if (pcTipo.trim().equals("B")) {

                // Type "B" ignores the piCuenta passed in and counts again from zero. The count
                // leaves only through piResultado; the return value is the tare.
                piCuenta = 0;
                if (pfNeto > 0) {

                    if (pfNeto >= pfEnvaseTar) {

                        // Calculo la variable1
                        float pfValor1 = pfEnvaseTar + pfCanEnv;
                        float pfValor2 = pfValor1;

                        // Saco los envases suponiendo que son 1
                        piCuenta = 1;

                        // Mientras el valor2 sea inferior al valor maximo
                        while (pfValor2 < pfNeto) {

                            piCuenta++;

                            // Multiplico el valor1 por el numero de envases declarado, asi siempre lo pones sobre uno
                            pfValor2 = piCuenta * pfValor1;

                        }

                        pfResultado = piCuenta * pfEnvaseTar;

                    } else {

                        // Solo un envase si es la mitad se queda en Cero y si es inferior lo pone todo
                        piCuenta = 1;
                        pfResultado = pfNeto;

                    }

                }

            }

            // Si es por Neto
            if (pcTipo.trim().equals("N")) {

                // Si no esta bien declarado o falla la division devuelve la misma cantidad siempre, ya que seria indeterminado
                if (pfCanEnv > 0) {

                    float pfNetoEnv = pfNeto / pfCanEnv;

                    // Numero de envases redondeado
                    piCuenta = (int) pfNetoEnv;

                    // Si no es el mismo numero cogemos el superior o el inferior, segun sea el resto
                    if (pfNetoEnv != piCuenta) {

                        if (pfNetoEnv > piCuenta) {
                            piCuenta++;
                        } else {
                            piCuenta--;
                        }

                    }

                    // Numero de envases redondeado por envase (pfEnvaseTar)
                    pfResultado = piCuenta * pfEnvaseTar;

                }

            }

            // Devolviendo la obtenido
            piResultado = piCuenta;

        } catch (Exception e) {

            Toast.makeText(getActivity(), "fxEnvaPeso() " + e.getMessage(), Toast.LENGTH_LONG).show();

            // Salgo
            return 0;

        }

        return pfResultado;

    }

}
