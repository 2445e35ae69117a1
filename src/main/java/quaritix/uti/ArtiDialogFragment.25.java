package quaritix.uti;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import quaritix.adapters.CustomSeekBar;
import quaritix.app.R;
import quaritix.bbdd.GestorRenta;
import quaritix.beans.General;
import quaritix.beans.MdShared;
import quaritix.beans.PedidosCab;
import quaritix.beans.PedidosLin;
import quaritix.beans.ProgressItem;
import quaritix.beans.TabRenta;

/**
 * Article entry dialog. It also shows the order's profitability bar, looks up stock from the web
 * service and shows per-article messages from the local database.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener {

    private TextView lblExi;
    Spinner spmotivo;
    public GestorRenta gestorRENTA;
    public TabRenta oTabRenta;
    public General oGeneral;
    boolean plErrorDgExiWS = false;
    EditText etFRecibir, etFServir, etExDis, etExFut, etPedRec, etPedSer;
    private Button btnDto, btnPrE, btnOfe, btnCoe, btnProm, btnMenos, btnEstad, btnTexto, btnTRZ;
    Button btAceptar;
    private CheckBox chkCoe, chkOfe, chkPre;
    private CustomSeekBar seekbar;
    ProgressItem mProgressItem;
    ArrayList<ProgressItem> progressItemList;
    private LinearLayout lyPulsa, lyRenta, lyTRZ;
    private EditText etImporte, etDifeDto;
    private EditText etAlm, etBas, etCan, etCom, etDto, etLog, etLote, etPrec, etUnd;
    private String pcExiF, pcEXiD, pcEPDC, pcEPDV, pcFechaRecibir, pcFechaServir;
    public String pcShPedido, pcShSerie, pcShEmisor, pcShLicencia;
    public float pdShNumero;
    public int piShCentro, piShEjercicio;
    public float pdDifeDTOM = 0;
    public PedidosCab oPedidosCab;
    private boolean plWS, plErrWS;
    Spinner spInci;
    public SQLiteDatabase db;
    private Dialog customDialog = null;
    private Dialog DialogExistWS = null;

    public interface onSubmitListener {
        void setOnSubmitListener(String pcCodigo, PedidosLin oLin, boolean plEjecuta, boolean plPress);
    }

    private String pcExi = "";


    private void CalculaRenta() {
        try {

            String lcSqlPedido = "SELECT fcArticulo, fiPress, fdPrecio, fdCan, fdDto, fcPrE, fiProm, fcCoE, fcOfe, fiSubLinea," +
                    " fcCoECla, fcOfeCla, fiOfeTip, fcPrECla, fcClaveLP, fcClaveAP FROM PedidosLin WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", this.piShEjercicio) + " " +
                    " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", this.piShCentro) + " " +
                    " AND PedidosLin.fiTer = " + this.StringToInteger(this.pcShEmisor) + " " +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", this.pdShNumero).replace(",", ".") + " ORDER BY PedidosLin.fiLinea ";
            Cursor rsPedido = db.rawQuery(lcSqlPedido, new String[]{String.valueOf(this.pcShPedido), String.valueOf(this.pcShSerie)});

            float lw_venta = 0, dec_matriz = 0, RentaMaxima = 0,
                    lwesta1 = 0, lwest2 = 0, lwest3 = 0, porcentaje_renta_minima;
            String lcArticulo, lcPrECla, lcCoECla, lcOfeCla, lcClaveLP, lcClaveAP;
            int liSubLinea, liOfeTip, liPress, liProm;
            String lcCoE, lcOfe, lcPrE;
            float ldPrecio, ldCan, ldDto;
            Cursor rsTablaC;
            boolean plPedida = false;
            if (rsPedido.moveToFirst()) {
                do {
                    lcArticulo = rsPedido.getString(0);
                    liPress = rsPedido.getInt(1);
                    ldPrecio = rsPedido.getFloat(2);
                    ldCan = rsPedido.getFloat(3);
                    ldDto = rsPedido.getFloat(4);
                    lcPrE = rsPedido.getString(5);
                    liProm = rsPedido.getInt(6);
                    lcCoE = rsPedido.getString(7);
                    lcOfe = rsPedido.getString(8);
                    liSubLinea = rsPedido.getInt(9);
                    lcCoECla = rsPedido.getString(10);
                    lcOfeCla = rsPedido.getString(11);
                    liOfeTip = rsPedido.getInt(12);
                    lcPrECla = rsPedido.getString(13);
                    lcClaveLP = rsPedido.getString(14);
                    lcClaveAP = rsPedido.getString(15);

                    // For licence "CHC", a line counts toward profitability only if its quantity
                    // sign matches the document type and none of the exclusions below apply. Each
                    // later rule can only clear the flag.
                    String lcLicencia = this.pcShLicencia.trim();
                    if (lcLicencia.equals("CHC")) {
                        // A "D" document with a positive quantity, or a "V" document with a
                        // negative one, is left out.
                        if (this.oPedidosCab.getTipoDoc().trim().equals("D") && ldCan > 0 ||
                                this.oPedidosCab.getTipoDoc().trim().equals("V") && ldCan < 0) {
                            plPedida = false;
                        } else {
                            plPedida = true;
                        }
                        if (liSubLinea == 0 && liProm > 1) {
                            plPedida = false;
                        }
                        if (liSubLinea == 0 && lcCoE.trim().equals("1") && !lcCoECla.trim().equals("")) {
                            plPedida = false;
                        }
                        if (liSubLinea == 0 && lcOfe.trim().equals("1") && !lcOfeCla.trim().equals("") && liOfeTip != 3 && liOfeTip != 7) {
                            plPedida = false;
                        }
                        if (liSubLinea > 0 && (!lcOfeCla.trim().equals("") || !lcPrECla.trim().equals("") || !lcClaveLP.trim().equals(""))) {
                            plPedida = false;
                        }
                        if (!lcClaveAP.trim().equals("")) {
                            plPedida = false;
                        }
                    } else {
                        // For other licences, a line counts only if it has no CoE, Ofe or PrE flag
                        // set to "1" and no promotion type 2, 3 or 4.
                        if (!lcCoE.trim().equals("1") && !lcOfe.trim().equals("1") && !lcPrE.trim().equals("1")
                                && liProm != 2 && liProm != 3 && liProm != 4) {
                            plPedida = true;
                        } else {
                            plPedida = false;
                        }
                    }
                    if (plPedida) {
                        String lcSelA = "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE ARTIDAT.fcDATCod = ?" +
                                " AND ARTIDAT.fiDATPres = " + String.format(Locale.getDefault(), "%03d", liPress);
                        rsTablaC = db.rawQuery(lcSelA, new String[]{String.valueOf(lcArticulo)});
                        float pfCoste;
                        if (rsTablaC.moveToFirst()) {
                            do {
                                // Column 1 (fdDATPreC) is the default cost. Character 33 of Varios
                                // switches it: "1" uses fdDATPreP and "2" uses fdDATPreU. With
                                // several rows, the last row's cost wins. With no row, the cost is
                                // 0.
                                pfCoste = rsTablaC.getFloat(1);
                                if (this.oGeneral.getVarios().substring(32, 33).trim().equals("1")) {
                                    pfCoste = rsTablaC.getFloat(2);
                                }
                                if (this.oGeneral.getVarios().substring(32, 33).trim().equals("2")) {
                                    pfCoste = rsTablaC.getFloat(0);
                                }
                            } while (rsTablaC.moveToNext());
                        } else {
                            pfCoste = 0;
                        }
                        rsTablaC.close();

                        // Character 31 of Varios gives the number of decimals used to round line
                        // amounts. Dto is a percentage, e.g. 10 units at 2.50 with Dto 10 gives
                        // 25.00 - 2.50 = 22.50.
                        float xTotal = MdShared.Redondea(ldCan * ldPrecio, this.StringToInteger(this.oGeneral.getVarios().substring(30, 31)));
                        if (ldDto != 0) {
                            xTotal -= MdShared.Redondea(ldDto * xTotal / 100, StringToInteger(this.oGeneral.getVarios().substring(30, 31)));
                        }
                        if (oGeneral.getDtoMenVta().trim().equals("1")) {
                            xTotal += MdShared.Redondea(this.oPedidosCab.getDtoQto() * xTotal / 100, StringToInteger(this.oGeneral.getVarios().substring(30, 31)));
                        }
                        // Sales add the discounted amount, while cost adds quantity times unit
                        // cost with no discount.
                        lw_venta += xTotal;
                        dec_matriz += ldCan * pfCoste;
                    }
                } while (rsPedido.moveToNext());
                rsPedido.close();
            } else {
                lw_venta = 0;
                dec_matriz = 0;
            }
            // No sales and no cost gives 0%. Sales with zero cost gives 100%, which avoids
            // dividing by zero.
            if (dec_matriz == 0 && lw_venta == 0) {
                porcentaje_renta_minima = 0;
            } else {
                if (dec_matriz == 0) {
                    porcentaje_renta_minima = 100;
                } else {
                    // When character 30 of cVar2 is "0", the percentage is markup over cost,
                    // otherwise it is margin over sales. For example, sales 120 and cost 100 give
                    // 20.00 as markup or 16.67 as margin.
                    if (this.oGeneral.getcVar2().substring(29, 30).trim().equals("0")) {
                        if (dec_matriz != 0) {
                            porcentaje_renta_minima = MdShared.Redondea((lw_venta - dec_matriz) * 100 / dec_matriz, 2);
                        } else {
                            porcentaje_renta_minima = 0;
                        }
                    } else {
                        if (lw_venta != 0) {
                            porcentaje_renta_minima = MdShared.Redondea((lw_venta - dec_matriz) * 100 / lw_venta, 2);
                        } else {
                            porcentaje_renta_minima = 0;
                        }
                    }
                }
            }

            // The fixed figure from General is used unless a rent table exists, in which case the
            // value depends on the sales amount.
            RentaMaxima = this.oGeneral.getRenta();
            if (gestorRENTA.HayTabla()) {
                RentaMaxima = this.CalMaxRenta(lw_venta);
            }

            // The bar has three segments that add up to 100: red up to RentaMaxima, a 5-point
            // yellow band, then green for the rest. For example, RentaMaxima 15 gives 15 / 5 / 80.
            lwesta1 = RentaMaxima;
            lwest2 = 5;
            lwest3 = 100.0f - RentaMaxima - 5;
            // The bar takes whole numbers. A negative percentage is not set, so the bar keeps its
            // previous position.
            porcentaje_renta_minima = Math.round(porcentaje_renta_minima);
            progressItemList = new ArrayList<>();
            // red item
            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = (lwesta1 / 100) * 100;
            Log.i("Mainactivity", "" + mProgressItem.progressItemPercentage);
            mProgressItem.color = R.color.rojo;
            progressItemList.add(mProgressItem);
            // yellow item
            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = (lwest2 / 100) * 100;
            mProgressItem.color = R.color.yellow;
            progressItemList.add(mProgressItem);
            // green item
            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = (lwest3 / 100) * 100;
            mProgressItem.color = R.color.green;
            progressItemList.add(mProgressItem);

            seekbar.initData(progressItemList);
            seekbar.invalidate();

            if (porcentaje_renta_minima >= 0) {
                seekbar.setProgress((int) porcentaje_renta_minima);
            }
            // The bar is display only and the user cannot drag it.
            seekbar.setEnabled(false);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "CalculaRenta() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void esperarXsegundos(int segundos) {
        try {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns the table value for the first band whose upper limit covers the amount. A limit of 0
     * marks an open-ended band. Amounts beyond band 10 give 0.
     */
    private float CalMaxRenta(float importe) {

        float retorno = 0;
        boolean plNeg = false;
        // Negative amounts are looked up by absolute value and the result is negated. For example,
        // with Hasta1 = 1000, -500 returns -Valor1.
        if (importe < 0) {
            plNeg = true;
            importe = 0 - importe;
        }

        // For example, with Hasta1 = 1000 and Hasta2 = 0, an amount of 1500 falls into band 2
        // whatever the later limits are.
        if (importe <= oTabRenta.getdHasta1() || oTabRenta.getdHasta1() == 0) {
            retorno = oTabRenta.getdValor1();
        } else if (importe <= oTabRenta.getdHasta2() || oTabRenta.getdHasta2() == 0) {
            retorno = oTabRenta.getdValor2();
        } else if (importe <= oTabRenta.getdHasta3() || oTabRenta.getdHasta3() == 0) {
            retorno = oTabRenta.getdValor3();
        } else if (importe <= oTabRenta.getdHasta4() || oTabRenta.getdHasta4() == 0) {
            retorno = oTabRenta.getdValor4();
        } else if (importe <= oTabRenta.getdHasta5() || oTabRenta.getdHasta5() == 0) {
            retorno = oTabRenta.getdValor5();
        } else if (importe <= oTabRenta.getdHasta6() || oTabRenta.getdHasta6() == 0) {
            retorno = oTabRenta.getdValor6();
        } else if (importe <= oTabRenta.getdHasta7() || oTabRenta.getdHasta7() == 0) {
            retorno = oTabRenta.getdValor7();
        } else if (importe <= oTabRenta.getdHasta8() || oTabRenta.getdHasta8() == 0) {
            retorno = oTabRenta.getdValor8();
        } else if (importe <= oTabRenta.getdHasta9() || oTabRenta.getdHasta9() == 0) {
            retorno = oTabRenta.getdValor9();
        } else if (importe <= oTabRenta.getdHasta10() || oTabRenta.getdHasta10() == 0) {
            retorno = oTabRenta.getdValor10();
        }

        if (plNeg) {
            retorno = (float) 0 - retorno;
        }
        return retorno;
    }

    public void DialogoExistenciasWS() {
        // After a connection error, waits five seconds before building the stock dialog again. The
        // wait blocks whichever thread calls this method.
        if (pcExi.trim().equals("!!ERR CONNECT!!")) {
            esperarXsegundos(5);
        }
        DialogExistWS = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        DialogExistWS.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogExistWS.setCancelable(false);
        DialogExistWS.setContentView(R.layout.dialogo_exiswb);

        etFRecibir = (EditText) DialogExistWS.findViewById(R.id.etFecha);
        etFServir = (EditText) DialogExistWS.findViewById(R.id.etFecha2);
        etExDis = (EditText) DialogExistWS.findViewById(R.id.etExDis);
        etPedRec = (EditText) DialogExistWS.findViewById(R.id.etPedRec);
        etPedSer = (EditText) DialogExistWS.findViewById(R.id.etPedSer);
        etExFut = (EditText) DialogExistWS.findViewById(R.id.etExFut);

        Button btnFechaRecibir = (Button) DialogExistWS.findViewById(R.id.btnfecha);
        Button btnFechaServir = (Button) DialogExistWS.findViewById(R.id.btnfecha2);
        btAceptar = (Button) DialogExistWS.findViewById(R.id.btAceptar);
        plWS = false;
        plErrorDgExiWS = false;
        // This watcher is attached before the date fields are filled in below, so the program's
        // own setText also fires it and starts the first lookup.
        this.etFRecibir.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pcFechaRecibir = etFRecibir.getText().toString();
                pcFechaServir = etFServir.getText().toString();
                plErrWS = false;
                // plWS lets only the first text change per opening of the dialog start a lookup.
                // It is reset to false above each time the dialog is built.
                if (!plWS) {
                    plWS = true;
                    if (MdShared.isOnlineNet()) {
                        plErrorDgExiWS = false;
                        new AsyncExisFuturo().execute();
                    } else {
                        plErrorDgExiWS = true;
                        Aviso("Sin Conexion a internet");
                        lyPulsa.setEnabled(true);
                        DialogExistWS.dismiss();
                    }
                    etExDis.setText(pcEXiD);
                    etPedRec.setText(pcEPDC);
                    etPedSer.setText(pcEPDV);
                    etExFut.setText(pcExiF);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.etFServir.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pcFechaRecibir = etFRecibir.getText().toString();
                pcFechaServir = etFServir.getText().toString();
                plErrWS = false;
                if (!plWS) {
                    plWS = true;
                    if (MdShared.isOnlineNet()) {
                        plErrorDgExiWS = false;
                        new AsyncExisFuturo().execute();
                    } else {
                        plErrorDgExiWS = true;
                        Aviso("Sin Conexion a internet");
                        lyPulsa.setEnabled(true);
                        DialogExistWS.dismiss();
                    }
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnFechaRecibir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        btnFechaServir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker2();
            }
        });

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        this.etFRecibir.setText(formatter.format(new Date()));
        Date datFechaDoc = new Date(); // Your date to add days to
        // The serve date defaults to tomorrow, one day after the receive date.
        this.etFServir.setText(String.valueOf(formatter.format(sumarRestarDiasFecha(datFechaDoc, 1))));

        btAceptar = (Button) DialogExistWS.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogExistWS.dismiss();
                PonerFoco();
            }
        });
        DialogExistWS.show();
        // Covers the offline case, where the watcher ran before show(), so the dialog is closed
        // again right after appearing.
        if (plErrorDgExiWS) {
            DialogExistWS.dismiss();
            PonerFoco();
        }
    }

    /**
     * Opens on today's date. The Calendar month is zero-based, so January is passed as 0. The
     * chosen date comes back through ondate.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getActivity().getFragmentManager(), "datePicker");
    }

    /**
     * Same as showDatePicker, but the result goes to ondate2 for the serve date. Both pickers
     * share the "datePicker" tag.
     */
    private void showDatePicker2() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate2);
        date.show(getActivity().getFragmentManager(), "datePicker");
    }

    /**
     * Negative dias subtracts days. Calendar rolls over months and years, e.g. 31 Dec + 1 -> 1 Jan
     * of the next year.
     */
    public Date sumarRestarDiasFecha(Date fecha, int dias) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha);
        calendar.add(Calendar.DAY_OF_YEAR, dias);
        return calendar.getTime(); // Devuelve el objeto Date con los nuevos días agregados
    }

    /**
     * Hides every control that is not needed in this mode. The views must already be bound, or
     * these calls fail.
     */
    private void OcultaCampos() {
        lyTRZ.setVisibility(View.GONE);
        lyRenta.setVisibility(View.GONE);
        lblExi.setVisibility(View.GONE);
        etDto.setVisibility(View.GONE);
        etLote.setVisibility(View.GONE);
        btnDto.setVisibility(View.GONE);
        btnPrE.setVisibility(View.GONE);
        btnOfe.setVisibility(View.GONE);
        btnCoe.setVisibility(View.GONE);
        btnProm.setVisibility(View.GONE);
        btnMenos.setVisibility(View.GONE);
        btnEstad.setVisibility(View.GONE);
        btnTexto.setVisibility(View.GONE);
        btnTRZ.setVisibility(View.GONE);
        chkCoe.setVisibility(View.GONE);
        chkOfe.setVisibility(View.GONE);
        chkPre.setVisibility(View.GONE);
        seekbar.setVisibility(View.GONE);
        spInci.setVisibility(View.GONE);
        spmotivo.setVisibility(View.GONE);
    }

    private void CalcImporte() {
        try {
            // Importe = units x price, and the difference shown is pdDifeDTOM minus that amount.
            // For example, 100 - 3 x 20 = 40.
            float lnImporte = MdShared.bMultiplica(this.StringTofloat(etUnd.getText().toString()), this.StringTofloat(etPrec.getText().toString()));
            this.etImporte.setText(fFormataVer(lnImporte, 2));
            float lnDif = MdShared.bResta(this.pdDifeDTOM, lnImporte);
            this.etDifeDto.setText(fFormataVer(lnDif, 2));
        } catch (Exception e) {
            // On error, only the amount is reset to 0, and the difference field keeps its last
            // value.
            this.etImporte.setText(fFormataVer(0, 2));
            Toast.makeText(getActivity(), "CalcImporte)" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the quantity into the first field that is both visible and enabled, in the order Alm,
     * Bas, Log, Com, Und, Can. If none qualifies, nothing changes.
     */
    private void cantidadCATA(int cant) {
        if (this.etAlm.getVisibility() == View.VISIBLE && this.etAlm.isEnabled()) {
            this.etAlm.setText(String.valueOf(cant));
        } else {
            if (this.etBas.getVisibility() == View.VISIBLE && this.etBas.isEnabled()) {
                this.etBas.setText(String.valueOf(cant));
            } else {
                if (this.etLog.getVisibility() == View.VISIBLE && this.etLog.isEnabled()) {
                    this.etLog.setText(String.valueOf(cant));
                } else {
                    if (this.etCom.getVisibility() == View.VISIBLE && this.etCom.isEnabled()) {
                        this.etCom.setText(String.valueOf(cant));
                    } else {
                        if (this.etUnd.getVisibility() == View.VISIBLE && this.etUnd.isEnabled()) {
                            this.etUnd.setText(String.valueOf(cant));
                        } else {
                            if (this.etCan.getVisibility() == View.VISIBLE && this.etCan.isEnabled()) {
                                this.etCan.setText(String.valueOf(cant));
                            }
                        }
                    }
                }
            }
        }
    }

    private void MENSAJEART(String pcArt, int pdPress) {
        try {
            String pcStr = "";
            // Both sides are trimmed, so codes stored with padding still match. Only the first
            // matching row is used, and column index 3 holds the text.
            String cSql = "SELECT * FROM MENSAJESA WHERE TRIM(fcMenACodigo) = ? AND fiMenAPre = " + pdPress;
            Cursor xCur = db.rawQuery(cSql, new String[]{pcArt.trim()});
            if (xCur.moveToFirst()) {
                pcStr = xCur.getString(3);
            }
            xCur.close();
            // A blank message opens no dialog. Any database error is ignored and no message is
            // shown.
            if (!pcStr.trim().equals("")) {
                ArtMensaje("MENSAJE", pcStr);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Not cancelable, so only the accept button closes it. Each call replaces the dialog held in
     * customDialog.
     */
    public void ArtMensaje(String pcTitulo, String pcMensaje) {
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_aviso);
        TextView tvMsj1 = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMsj1.setText(pcMensaje);

        LinearLayout lyBtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        lyBtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
}
